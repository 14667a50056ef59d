/*
 * Binds a list of expressions, shared with the grid that owns it, to image cells. getView inflates
 * a cell once and sizes it when a height has been set. It then picks the image: the loaded
 * drawable first, then the expression's resource id, then a default sticker, and a null entry
 * shows no image. setItemHeight can be called at any time and asks the grid to rebuild its cells.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Expression;

import java.util.List;

/**
 * The cells of one screen of the expression panel (an ExpressGridView): each shows an
 * expression's loaded image, else its image resource.
 */
public class ExpressAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /** The grid's own list: the grid fills it, the adapter shows it. */
    public final List<Expression> expressions;

    /** Width and height of a cell; 0 keeps the layout's. */
    private int itemHeight;

    public ExpressAdapter(Context context, List<Expression> expressions) {
        this.inflater = LayoutInflater.from(context);
        this.expressions = expressions;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return expressions.size();
    }

    @Override
    public Object getItem(int position) {
        return expressions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.chat_griditem_imageview, parent, false);
        }
        // With a height of 0 the layout params are left as they are, so a recycled cell keeps
        // whatever params it had before.
        if (itemHeight != 0) {
            // The width always fills the column; only the height comes from itemHeight.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        }
        ImageView image = (ImageView) view.findViewById(R.id.chat_griditem_imageview);
        Expression expression = expressions.get(position);
        if (expression == null) {
            image.setImageDrawable(null);
        } else if (expression.bmp != null) {
            image.setImageDrawable(expression.bmp);
        } else if (expression.drawable != null) {
            image.setImageResource(expression.drawable);
        } else {
            image.setImageResource(R.drawable.girdview_item_sticker_default);
        }
        return view;
    }
}
