/*
 * Builds a two-state button background. Each state is a rounded left-to-right gradient, and the
 * pressed state uses both colours dimmed by darker. The corner radius is 4dp, converted to pixels
 * for the current screen density.
 */
package com.baidu.eap.lib.ui.drawables;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

/**
 * The login button's background: a rounded left-to-right gradient between two colours, darker
 * when pressed. Null colours take the SDK's blue.
 */
public class ButtonBackgroundDrawable extends StateListDrawable {

    public ButtonBackgroundDrawable(Context context, Integer startColor, Integer endColor) {
        int start = startColor != null ? startColor : Color.parseColor("#3a8cff");
        int end = endColor != null ? endColor : Color.parseColor("#1975ff");
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                context.getResources().getDisplayMetrics());
        // StateListDrawable uses the first state set that matches, so pressed must be added before
        // the empty set, which matches every state.
        addState(new int[]{android.R.attr.state_pressed}, gradient(darker(start), darker(end), radius));
        addState(new int[]{}, gradient(start, end, radius));
    }

    private static GradientDrawable gradient(int start, int end, float radius) {
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{start, end});
        shape.setCornerRadius(radius);
        return shape;
    }

    private static int darker(int color) {
        // Each RGB channel is scaled to 80% with integer division, which rounds down, and alpha is
        // kept: a channel of 255 becomes 204, and one of 9 becomes 7.
        return Color.argb(Color.alpha(color), Color.red(color) * 8 / 10, Color.green(color) * 8 / 10,
                Color.blue(color) * 8 / 10);
    }
}
