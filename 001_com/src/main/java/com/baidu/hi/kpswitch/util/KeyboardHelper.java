/*
 * Pairs KeyboardUtil's open and close calls with a global-layout listener on the activity's
 * content view. attach registers the listener and returns it, which is the handle needed to remove
 * it from the view tree observer. On each layout pass the listener measures the keyboard, passes
 * its height to the panel while it is up, and calls the listener only when the state flips.
 */
package com.baidu.hi.kpswitch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.baidu.hi.kpswitch.KPSwitchPanelContract;

/**
 * Opens and closes the soft keyboard, and tells a listener when it comes up or goes down, giving
 * the keyboard's height to the panel that stands in for it.
 */
public class KeyboardHelper {

    public interface KeyboardVisibilityListener {
        void onKeyboardShowing(boolean showing);
    }

    private KeyboardHelper() {
    }

    public static void showKeyboard(View view) {
        KeyboardUtil.showKeyboard(view);
    }

    public static void hideKeyboard(View view) {
        KeyboardUtil.hideKeyboard(view);
    }

    /**
     * Watches the activity's content: when the visible part is more than a fifth shorter than the
     * content, the keyboard is up, and its height is the difference.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity, final KPSwitchPanelContract panel,
                                                                 final KeyboardVisibilityListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts false, so a keyboard that is already up when attach runs is reported on the
            // first layout pass.
            private boolean showing;
            // A single rect, refilled on every pass.
            private final Rect visible = new Rect();

            @Override
            public void onGlobalLayout() {
                content.getWindowVisibleDisplayFrame(visible);
                int full = content.getRootView().getHeight();
                // The visible frame ends at the keyboard's top edge. Example: a root 2000 px tall
                // with a visible bottom of 1300 gives 700, which is above 2000 / 5 = 400, so the
                // keyboard is up.
                int keyboardHeight = full - visible.bottom;
                boolean nowShowing = keyboardHeight > full / 5;
                if (nowShowing) {
                    // Sent on every pass while the keyboard is up, not only when the state flips,
                    // so a keyboard that changes height updates the panel too.
                    panel.setKeyboardHeight(keyboardHeight);
                }
                if (nowShowing != showing) {
                    showing = nowShowing;
                    // The listener may be null; the panel still gets the heights.
                    if (listener != null) {
                        listener.onKeyboardShowing(nowShowing);
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }
}
