package com.baidu.hi.dragsort;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * 实现{@link com.baidu.hi.dragsort.DragSortListView.FloatViewProvider}，简单支持浮动view
 */
public class FloatViewManager implements DragSortListView.FloatViewProvider {

    private ListView mListView;
    private ImageView floatView;
    private Bitmap floatBitmap;
    private int floatBackgroundColor = Color.BLACK;

    public FloatViewManager(ListView listView) {
        mListView = listView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateFloatView(int position) {
        // position is an item position: headers are added and the first visible position
        // subtracted to get the child index. Returns null when the item is off screen.
        View itemView = mListView.getChildAt(position + mListView.getHeaderViewsCount() - mListView
                .getFirstVisiblePosition());
        if (null == itemView) {
            return null;
        }
        itemView.setPressed(false);// remove the pressed state from the item

        // Create a copy of the drawing cache so that it does not get recycled
        // by the framework when the list tries to clean up memory
        itemView.setDrawingCacheEnabled(true);
        floatBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        // One ImageView is reused for every drag; only its bitmap, color and size are reset.
        if (null == floatView) {
            floatView = new ImageView(mListView.getContext());
        }
        floatView.setBackgroundColor(floatBackgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(floatBitmap);
        // The float view takes the item's current size.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));

        return floatView;
    }

    /**
     * This does nothing
     */
    @Override
    public void onDragFloatView(View view, Point touch, Point deltaTouch) {
    }

    /**
     * Clears the float view's image and recycles its bitmap.
     */
    @Override
    public void onDestroyFloatView(View view) {
        ((ImageView) view).setImageDrawable(null);
        // The bitmap is detached from the view on the line above before it is recycled; after this
        // it cannot be drawn again.
        floatBitmap.recycle();
        floatBitmap = null;
    }

    /**
     * Set the floating View background color. The default is <code>Color.BLACK</code>.
     *
     * @param color the color to set.
     */
    public void setBackgroundColor(int color) {
        floatBackgroundColor = color;
    }

}
