/*
 * Wraps one drawable in a single-layer LayerDrawable that reports itself stateful, so the view
 * passes it state changes and it can drop its opacity while pressed.
 */
package com.baidu.eap.lib.ui.drawables;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Shows a drawable that fades while the view holding it is pressed (the back arrow).
 */
public class DrawableWrapper extends LayerDrawable {

    public DrawableWrapper(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                pressed = true;
            }
        }
        // 0x80 is about half of full opacity (0xFF).
        setAlpha(pressed ? 0x80 : 0xFF);
        return super.onStateChange(state);
    }
}
