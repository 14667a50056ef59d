/*
 * Inflates a list cell without attaching it to its parent, and reports the sizes the lists lay
 * cells out at. Widths divide the current screen width by a column count, and heights convert
 * fixed dp values to pixels.
 */
package com.baidu.hi.eapp.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A cell of the eapp center's lists, with the cell sizes the renderers lay it out at: four apps to
 * a row of the grid, two to a row of the suggested list.
 */
public class EappViewHolder extends RecyclerView.ViewHolder {
    private static final int COLUMNS = 4;
    private static final int SUGGESTED_COLUMNS = 2;
    private static final int HEIGHT_DP = 96;
    private static final int SUGGESTED_HEIGHT_DP = 72;

    private EappViewHolder(View itemView) {
        super(itemView);
    }

    public static EappViewHolder create(Context context, ViewGroup parent, int layoutId) {
        return new EappViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /**
     * The full screen width in pixels, read from the item view's resources, not the parent's
     * width.
     */
    private int screenWidth() {
        return itemView.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of a grid cell: a quarter of the screen. */
    public int getWidth() {
        // Integer division drops the remainder: a 1080-pixel screen gives 270, and so does a
        // 1082-pixel one.
        return screenWidth() / COLUMNS;
    }

    /** Width of a suggested app's cell: half the screen. */
    public int getSuggestedWidth() {
        return screenWidth() / SUGGESTED_COLUMNS;
    }

    public static int getHeight() {
        return dp(HEIGHT_DP);
    }

    public static int getSuggestedHeight() {
        return dp(SUGGESTED_HEIGHT_DP);
    }

    private static int dp(int value) {
        // Uses the system display metrics and truncates the result: 96 dp at density 3.0 gives 288
        // pixels, and 72 dp at density 1.5 gives 108.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                Resources.getSystem().getDisplayMetrics());
    }
}
