/*
 * Builds a one-row grid of text cells inside a popup window and places it by coordinates relative
 * to a parent view. The caller wires the item listener, positions the bar with showAt and closes
 * it with dismiss. showAt moves a bar that is already open instead of opening it again.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

/**
 * A small bar of actions (one cell per item, side by side) that pops up over a view, e.g. over a
 * text selection. A tap on a cell goes to the item click listener; the caller closes the bar.
 */
public class ContextMenuDialog {

    private final PopupWindow popupWindow;
    private final GridView gridView;

    public ContextMenuDialog(Context context, String[] items) {
        gridView = new GridView(context);
        // One column per item keeps every action on a single row, e.g. three items give three
        // cells side by side.
        gridView.setNumColumns(items.length);
        gridView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        // The last argument false makes the popup not focusable, so the window below keeps input
        // focus.
        popupWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background is set together with outside touch, so a tap outside the popup closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    /**
     * Shows the bar with its top left corner at (left, top), given in the coordinates of parent.
     */
    public void showAt(View parent, int left, int top) {
        int[] location = new int[2];
        // Worked: a parent at screen (100, 400) with left 20 and top -60 places the bar at (120,
        // 340).
        parent.getLocationOnScreen(location);
        if (popupWindow.isShowing()) {
            // Passing -1 for width and height keeps the popup's current size while it moves.
            popupWindow.update(location[0] + left, location[1] + top, -1, -1);
        } else {
            popupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, location[0] + left,
                    location[1] + top);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
