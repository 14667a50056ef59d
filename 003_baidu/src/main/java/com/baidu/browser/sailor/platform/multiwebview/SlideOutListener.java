/*
 * Animation callback for the view being brought in. It shows the view as the slide starts and, at
 * the end, marks the switch as done and drops the finished animation from the view.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.view.View;
import android.view.animation.Animation;

/**
 * The view switched to has slid into place: it is shown for good and the switch is over.
 */
final class SlideOutListener implements Animation.AnimationListener {

    private final MultiWebViewControl control;
    private final MultiWebViewControl.HistoryEntry entry;

    SlideOutListener(MultiWebViewControl control, MultiWebViewControl.HistoryEntry entry) {
        this.control = control;
        this.entry = entry;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The view is made visible at the start so it can be seen while it moves. It may have been
        // hidden until then.
        if (entry.webView != null) {
            entry.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the flag is cleared here; unlike SlideInListener, no pending action is run.
        control.switching = false;
        if (entry.webView != null) {
            entry.webView.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
