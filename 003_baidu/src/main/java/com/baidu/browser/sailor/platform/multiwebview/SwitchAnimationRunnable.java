/*
 * Slides the old view off the screen once the new view is in place, then removes the old view,
 * frees the snapshot if one was used, and ends the switch. All views and the direction are fixed
 * when the task is built; the work happens when it runs.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * On older systems, after the new view was put in place: slides the old view away (right when
 * going back, left when going forward), then takes it out and ends the switch.
 */
final class SwitchAnimationRunnable implements Runnable {

    private final MultiWebViewControl control;
    private final View snapView;
    private final View oldView;
    private final boolean goBack;
    private final MultiWebViewControl.HistoryEntry entry;

    SwitchAnimationRunnable(MultiWebViewControl control, View snapView, View oldView, boolean goBack,
            MultiWebViewControl.HistoryEntry entry) {
        this.control = control;
        this.snapView = snapView;
        this.oldView = oldView;
        this.goBack = goBack;
        this.entry = entry;
    }

    @Override
    public void run() {
        // The new view is shown first, so it is visible underneath while the old one moves away.
        if (entry.webView != null) {
            entry.webView.setVisibility(View.VISIBLE);
        }
        // The offsets are fractions of the old view's own width. Going back moves it from 0 to +1
        // width (off to the right); going forward moves it from 0 to -1 width (off to the left).
        // The vertical offset stays 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, goBack ? 1.0f : -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // The old view leaves the container only after it has finished sliding, so it
                // stays visible for the whole 200 ms.
                control.getViewManager().discardView(oldView);
                if (snapView != null) {
                    // The control's snapshot is released only when a snapshot view took part in
                    // this switch.
                    control.releaseSnapshot();
                }
                // The switch ends last, after the old view and the snapshot are gone.
                control.switching = false;
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        oldView.startAnimation(animation);
    }
}
