/*
 * Feeds a grid of OperationItem cells and pads the count up to a multiple of eight, so the last
 * row or page is filled with empty cells. For a real item, getView shows an icon and a label. The
 * icon is a drawable resource, or for the key "-13" an image that ImageLoader loads from iconUrl.
 * Padding cells are blanked and made clickable.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.TextUtil;

import java.util.List;

public class OptionGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Public and final. getCount, getItem and getView all index into it directly.
     */
    public final List<OperationItem> items;
    private final LayoutInflater layoutInflater;

    public OptionGridAdapter(Context context, GridView gridView, List<OperationItem> items) {
        this.context = context;

        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        // Rounds up to the next multiple of 8: 5 items give (5 + 7) / 8 * 8 = 8, 8 give 8, 9 give
        // 16, and an empty list gives 0.
        return (items.size() + 8 - 1) / 8 * 8;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the real items are padding cells, so they return null.
        if (position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.opt_griditem_imageview, null);
            holder = new GridItemViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.opt_griditem_imageview);
            holder.labelView = (TextView) convertView.findViewById(R.id.opt_griditem_txt);
            convertView.setTag(holder);
        } else {
            holder = (GridItemViewHolder) convertView.getTag();
        }

        // Padding cell: clearing the icon and text stops a recycled view from showing an earlier
        // item. Making the cell clickable and focusable lets it consume its own touches.
        if (items.size() <= position) {
            convertView.setFocusable(true);
            convertView.setClickable(true);
            convertView.setFocusableInTouchMode(true);
            holder.iconView.setImageDrawable(null);
            holder.labelView.setText("");

            return convertView;
        }

        // Real cells are reset to not clickable and not focusable, which a recycled padding view
        // would still be. This lets taps reach the grid's item click handling.
        convertView.setFocusable(false);
        convertView.setClickable(false);
        convertView.setFocusableInTouchMode(false);

        OperationItem clickItem = items.get(position);
        // An id of 0 leaves the icon view's id as it already is.
        if (clickItem.getId() != 0) {
            holder.iconView.setId(clickItem.getId());
        }

        // 显示图片
        if(!TextUtil.equals(clickItem.getKey(), "-13")) {
        	holder.iconView.setImageResource(clickItem.iconResId);
        }else {
            ImageLoader.getInstance().displayImage(clickItem.iconUrl, holder.iconView);
		}

        // 显示文本。如果传入了id，那么就取id对应的label，如果没传，取new的时候创建的默认值
        if (clickItem.actionType != 0) {
            // A non-zero actionType is used as a string resource id for the label; 0 falls back to
            // the item's name.
            holder.labelView.setText(context.getResources().getString(clickItem.actionType));
        } else {
            String locale = context.getResources().getConfiguration().locale.getLanguage();
            // Items carry one name, shown whatever the language.
            if (locale.endsWith("zh")) {
                holder.labelView.setText(clickItem.name);
            } else {
                holder.labelView.setText(clickItem.name);
            }
        }

        return convertView;
    }

    class GridItemViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
