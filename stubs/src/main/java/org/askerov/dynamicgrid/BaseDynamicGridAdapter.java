/*
 * Stand-in for the DynamicGrid library's BaseDynamicGridAdapter (org.askerov.dynamicgrid), which
 * can't be had here: a grid adapter over its own copy of the items, which DynamicGridView
 * reorders while a cell is dragged. Subclasses supply getView.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.items.addAll(items);
    }

    public Context getContext() {
        return context;
    }

    /** Replaces the items with a copy of the given ones. */
    public void set(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Moves the item at from to position to, shifting those between. */
    public void reorderItems(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids here are positions, so an item's id changes when the item moves. The library's adapter
     * gives each item a fixed id and reports stable ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
