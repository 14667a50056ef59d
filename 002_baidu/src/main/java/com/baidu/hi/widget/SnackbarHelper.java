/*
 * Adds a styled TextView to the bottom of the activity's content frame. The bar is removed on a
 * tap, before the tap is passed on, or after DURATION_MS through a delayed post on the view
 * itself. Nothing is shared between calls, so two calls add two bars in the same place.
 */
package com.baidu.hi.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message at the bottom of the screen that may be tapped (as "view the task just made");
 * it goes away by itself after a few seconds, or when tapped.
 */
public final class SnackbarHelper {

    /** How long the message stays, in ms. */
    static final long DURATION_MS = 3000L;

    private SnackbarHelper() {
    }

    public static void show(Activity activity, int textRes, final View.OnClickListener onClick) {
        // A missing or finishing activity shows nothing, and so does a window without a content
        // frame.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        final TextView bar = new TextView(activity);
        bar.setText(textRes);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xE6323232);
        // 16dp converted to pixels, for example 48 at density 3.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(bar);
                if (onClick != null) {
                    onClick.onClick(v);
                }
            }
        });
        content.addView(bar, params);
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a tap the bar is already gone, and removing a view that is not a child
                // does nothing.
                content.removeView(bar);
            }
        }, DURATION_MS);
    }
}
