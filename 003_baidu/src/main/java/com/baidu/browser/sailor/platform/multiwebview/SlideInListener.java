/*
 * Animation callback that, when the slide finishes, marks the control as no longer switching and
 * then runs the action it was holding back.
 */
package com.baidu.browser.sailor.platform.multiwebview;

import android.view.animation.Animation;

/**
 * The view left behind has slid away: the switch is over, and the cleanup waiting for it runs.
 */
final class SlideInListener implements Animation.AnimationListener {

    private final MultiWebViewControl control;

    SlideInListener(MultiWebViewControl control) {
        this.control = control;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag is cleared before the pending action runs, so that action already sees the
        // switch as finished.
        control.switching = false;
        control.runPendingAction();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
