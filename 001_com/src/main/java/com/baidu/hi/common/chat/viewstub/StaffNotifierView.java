/*
 * Shows a notice bar inside a root view for a chosen mode and hides it again, using a Handler to
 * run both steps after a delay. Show and dismiss runnables are posted with string tokens, so each
 * call first removes any pending show or dismiss. A shown bar schedules its own dismiss 5000 ms
 * later, and the close icon dismisses it at once. The bar's views are found or inflated from a
 * stub on the first show and kept in fields.
 */
package com.baidu.hi.common.chat.viewstub;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;

public class StaffNotifierView implements StaffNotifier {

    /**
     * These tokens let removeCallbacksAndMessages drop only this class's pending runnables; the
     * same constant objects must be used both when posting and when removing.
     */
    private static final String MESSAGE_STAFF_DISPLAY = "staffDisplay";
    private static final String MESSAGE_STAFF_DISMISS = "staffDismiss";

    private int displayMode;
    private ViewStub stub;
    View panel;
    private TextView messageText;
    private ImageView closeIcon;

    private void bindCloseClick(final View rootView, final Handler handler) {
        if (closeIcon != null) {
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A delay of 0 hides the bar on the next handler pass and drops the pending
                    // auto dismiss.
                    dismiss(rootView, handler, 0);
                }
            });
        }
    }

    private void setupView(final View rootView, final Handler handler) {
        bindViews(rootView);
        bindCloseClick(rootView, handler);
    }

    /**
     * Mode 0 gives the staff notification text, mode 1 the black tips text, and any other mode 0.
     */
    private int getMessageResId(final int displayMode) {
        switch (displayMode) {
            case 0: {
                return R.string.chat_staff_notification_info;
            }
            case 1: {
                return R.string.chat_banner_black_tips;
            }
            default:
                return 0;
        }
    }

    private void cancelPending(final Handler handler) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(MESSAGE_STAFF_DISPLAY);
            handler.removeCallbacksAndMessages(MESSAGE_STAFF_DISMISS);
        }
    }

    private void bindViews(final View view) {
        // Only the first call searches. When the stub is missing, the bar's views are looked up in
        // the root view instead and stub stays null, so the lookup repeats next time.
        if (stub == null) {
            stub = (ViewStub) view.findViewById(R.id.tb_red);
            if (stub != null) {
                View barView = stub.inflate();
                panel = barView.findViewById(R.id.rl_light_container);
                messageText = (TextView) barView.findViewById(R.id.tv_light_content);
                closeIcon = (ImageView) barView.findViewById(R.id.iv_light_ico_close);
            } else {
                panel = view.findViewById(R.id.rl_light_container);
                messageText = (TextView) view.findViewById(R.id.tv_light_content);
                closeIcon = (ImageView) view.findViewById(R.id.iv_light_ico_close);
            }
        }
        if (messageText != null) {
            // The text is set on every show, at call time rather than when the delayed display
            // runs.
            messageText.setText(getMessageResId(displayMode));
        }
    }

    @Override
    public void dismiss(final View rootView, final Handler handler, final long delayTime) {
        // Because both tokens are removed, a dismiss also cancels a show that has not run yet.
        cancelPending(handler);

        if (handler != null) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // A bar that is already gone, or was never found, is left alone.
                    if (panel != null && panel.getVisibility() != View.GONE) {
                        panel.setVisibility(View.GONE);
                        panel.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(HiApplication.getInstance().getApplicationContext(),
                                com.baidu.hi.push.R.anim.slide_out);
                        panel.startAnimation(animation);
                    }
                }
            }, MESSAGE_STAFF_DISMISS, SystemClock.uptimeMillis() + delayTime);
        }
    }

    @Override
    public void show(final View rootView, final Handler handler, final long delayTime, final int displayMode) {
        this.displayMode = displayMode;

        // Views are bound before the handler is used; unlike dismiss, show needs a non-null
        // handler.
        setupView(rootView, handler);
        cancelPending(handler);

        handler.removeCallbacksAndMessages(MESSAGE_STAFF_DISPLAY);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (panel != null) {
                    // The bar slides in only when hidden, so a repeated show on a visible bar just
                    // restarts its dismiss timer.
                    if (panel.getVisibility() == View.GONE) {
                        panel.setVisibility(View.VISIBLE);
                        panel.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(HiApplication.getInstance().getApplicationContext(),
                                com.baidu.hi.push.R.anim.slide_in);
                        panel.startAnimation(animation);
                    }
                    // For example, show with delay 300 and mode 1 makes the bar appear 300 ms
                    // after the call with the black tips text, and it slides out 5300 ms after the
                    // call unless it is closed or shown again first.
                    dismiss(rootView, handler, 5000);
                }
            }
        }, MESSAGE_STAFF_DISPLAY, SystemClock.uptimeMillis() + delayTime);
    }

}
