package com.baidu.hi.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of an icon and a name, as a dialog lists the functions to pick from. The arrays are
 * parallel; the list ends at the first missing name.
 */
public class ItemListAdapter extends BaseAdapter {

    /** Told which row was picked. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final int[] iconIds;

    private final String[] names;

    private final int count;

    public ItemListAdapter(int[] iconIds, String[] names) {
        this.iconIds = iconIds;
        this.names = names;
        int n = 0;
        while (n < names.length && names[n] != null) {
            n++;
        }
        count = n;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            float density = parent.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(parent.getContext());
            int size = (int) (32 * density);
            row.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(parent.getContext());
            name.setPadding(padding, 0, 0, 0);
            row.addView(name);
        }
        ImageView icon = (ImageView) row.getChildAt(0);
        if (position < iconIds.length && iconIds[position] != 0) {
            icon.setImageResource(iconIds[position]);
        } else {
            icon.setImageDrawable(null);
        }
        ((TextView) row.getChildAt(1)).setText(names[position]);
        return row;
    }
}
