/*
 * show posts one runnable that sets the text for the mode, fades the tip in, then posts a second
 * runnable that fades it out after SHOW_DURATION_MS. reset cancels both and hides the tip, at once
 * or after a delay. The two fields track whatever this instance has posted, and cancel always runs
 * first, so only one show/hide cycle is ever pending. All runnables run on the given handler's
 * thread.
 */
package com.baidu.hi.common.chat.viewstub;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.baidu.hi.email.R;

/**
 * Shows the safety tip in the hidden TextView chat_sensor_tip of the chat layout. The tip stays
 * for SHOW_DURATION_MS, fading in and out. Each instance keeps its own pending runnables, so
 * reset only cancels what this instance posted.
 */
public class SensorTipStubImpl implements SensorTipStub {

    /** How long the tip stays before it fades out. */
    static final long SHOW_DURATION_MS = 3000L;

    /**
     * Each field is set while its runnable is posted and cleared when the runnable runs or is
     * cancelled.
     */
    private Runnable pendingShow;
    private Runnable pendingHide;

    @Override
    public void show(final View parentView, final Handler handler, long delayMs, final int mode) {
        if (parentView == null || handler == null) {
            return;
        }
        // A new show first drops any show or hide still pending from an earlier call.
        cancel(handler);
        pendingShow = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later cancel does not try to remove a runnable that has
                // already run.
                pendingShow = null;
                TextView tip = findTip(parentView);
                if (tip == null) {
                    return;
                }
                // Any mode other than MODE_OTHER_CORP, not only MODE_STRANGER, gets the stranger
                // text.
                tip.setText(mode == MODE_OTHER_CORP ? R.string.chat_sensor_tip_corp
                        : R.string.chat_sensor_tip_stranger);
                fade(tip, 0f, 1f, 300L);
                tip.setVisibility(View.VISIBLE);
                pendingHide = new Runnable() {
                    @Override
                    public void run() {
                        pendingHide = null;
                        hide(parentView);
                    }
                };
                // The hide is timed from when the tip appears. For example, delayMs 500 shows it
                // at 500 ms and hides it at 3500 ms.
                handler.postDelayed(pendingHide, SHOW_DURATION_MS);
            }
        };
        // A zero or negative delay runs the show right away on the calling thread, not through the
        // handler.
        if (delayMs > 0) {
            handler.postDelayed(pendingShow, delayMs);
        } else {
            pendingShow.run();
        }
    }

    @Override
    public void reset(final View parentView, Handler handler, long delayMs) {
        if (handler != null) {
            cancel(handler);
        }
        if (parentView == null) {
            return;
        }
        // Without a handler nothing can be posted, so the tip is hidden at once even when delayMs
        // is positive.
        if (delayMs > 0 && handler != null) {
            pendingHide = new Runnable() {
                @Override
                public void run() {
                    pendingHide = null;
                    hide(parentView);
                }
            };
            handler.postDelayed(pendingHide, delayMs);
        } else {
            hide(parentView);
        }
    }

    private void cancel(Handler handler) {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
        if (pendingHide != null) {
            handler.removeCallbacks(pendingHide);
            pendingHide = null;
        }
    }

    private static void hide(View parentView) {
        TextView tip = findTip(parentView);
        // Only a visible tip is faded, so resetting an already hidden tip plays no animation.
        if (tip != null && tip.getVisibility() == View.VISIBLE) {
            fade(tip, 1f, 0f, 700L);
            tip.setVisibility(View.GONE);
        }
    }

    private static TextView findTip(View parentView) {
        return (TextView) parentView.findViewById(R.id.chat_sensor_tip);
    }

    private static void fade(View view, float from, float to, long durationMs) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(durationMs);
        // Clearing first stops a fade still running, such as a fade-in that is cut short by a
        // reset.
        view.clearAnimation();
        view.setAnimation(animation);
    }
}
