/*
 * A RecyclerView adapter over its own list of recent entries, one name per row, that forwards
 * clicks and long presses to a listener. setData replaces the whole list; addItem inserts at the
 * top without creating a duplicate.
 */
package com.baidu.hi.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.search.entity.RecentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubbles of the recent-searches page, newest first, one name each.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentHolder> {

    private final RecentItemOnClickListener listener;
    private final List<RecentEntity> items = new ArrayList<>();

    public RecentAdapter(RecentItemOnClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<RecentEntity> data) {
        // The entries are copied, so later changes to the caller's list do not show until setData
        // runs again; a null list throws.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Puts the item first; an item of the same kind and name shown before moves there instead of
     * showing twice.
     */
    public void addItem(RecentEntity entity) {
        // Only the first match is removed, and names and types are compared with equals on the
        // stored item, so both must be non-null there.
        for (int i = 0; i < items.size(); i++) {
            RecentEntity item = items.get(i);
            if (item.name.equals(entity.name) && item.type.equals(entity.type)) {
                items.remove(i);
                break;
            }
        }
        // For example [b, a] plus a: a is removed to leave [b], then inserted first to give [a,
        // b].
        items.add(0, entity);
        // A full refresh, not move or insert notices, so rows change without item animation.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_recent_item, parent, false);
        return new RecentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecentHolder holder, int position) {
        final RecentEntity entity = items.get(position);
        holder.name.setText(entity.name);
        // The listeners are set again on every bind and capture this row's entity, so a recycled
        // holder never reports its previous entry.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read from the view at click time, which is the name just bound.
                    listener.onItemClick(entity, holder.name.getText().toString(), holder.name);
                }
            }
        });
        holder.name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onLongClick(entity);
                }
                // The long press is always consumed, even without a listener, so it never also
                // counts as a click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RecentHolder extends RecyclerView.ViewHolder {
        final TextView name;

        RecentHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.recent_name);
        }
    }
}
