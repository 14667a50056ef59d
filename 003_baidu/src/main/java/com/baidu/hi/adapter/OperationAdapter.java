package com.baidu.hi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.widget.OperationGridView;

import java.util.List;

/**
 * The cells of an operation menu page (OperationGridView): an icon over a name. Built-in items
 * carry a drawable and a string resource (in actionType); app items carry an icon url and a name.
 */
public class OperationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The grid's own list: items copied into it show after refreshAdapter.
     */
    public final List<OperationItem> items;

    public OperationAdapter(Context context, OperationGridView gridView, List<OperationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.operation_grid_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.operation_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.operation_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OperationItem item = items.get(position);
        if (item.iconResId != null) {
            holder.iconView.setImageResource(item.iconResId);
        } else {
            ImageLoader.getInstance().displayImage(item.iconUrl, holder.iconView);
        }
        if (item.name != null) {
            holder.nameView.setText(item.name);
        } else if (item.actionType != 0) {
            holder.nameView.setText(item.actionType);
        } else {
            holder.nameView.setText("");
        }
        return convertView;
    }

    static final class ViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
