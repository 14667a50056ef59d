/*
 * Shows an audio-mode tip, made of an icon and a message, that slides in after a delay and slides
 * out 2000 ms after it appears. The views are found once, from a ViewStub or already in the
 * layout. All show and hide steps are posted on the caller's Handler under the tokens
 * "audioDisplay" and "audioDismiss". Each call first clears both tokens, so a newer show or hide
 * replaces one still pending. The close button hides the tip at once through the same path.
 */
package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.push.R;

public class AudioModeTipView implements AudioModeStubCallback {

    /**
     * These three are set together by initViews and are null if neither the stub nor the inflated
     * ids were found.
     */
    ImageView iconView;
    TextView textView;
    View view;

    private ImageView closeButton;
    /**
     * Once non-null, initViews skips the lookup. If the stub was never found it stays null, and
     * each show searches the activity again.
     */
    private ViewStub viewStub;

    private void initViews(final Activity activity, final Handler handler) {
        if (viewStub == null) {
            viewStub = (ViewStub) activity.findViewById(R.id.voice_input_hit_stub);
            if (viewStub != null) {
                // inflate removes the stub from the hierarchy, so later lookups must use the
                // activity ids on the other branch.
                View inflate = viewStub.inflate();
                view = inflate.findViewById(R.id.voice_input_tip);
                closeButton = (ImageView) inflate.findViewById(R.id.voice_input_close);
                iconView = (ImageView) inflate.findViewById(R.id.audio_mode_icon);
                textView = (TextView) inflate.findViewById(R.id.audio_mode_message);
            } else {
                view = activity.findViewById(R.id.voice_input_tip);
                closeButton = (ImageView) activity.findViewById(R.id.voice_input_close);
                iconView = (ImageView) activity.findViewById(R.id.audio_mode_icon);
                textView = (TextView) activity.findViewById(R.id.audio_mode_message);
            }
        }
        // The listener is set again on every show, replacing the earlier one with one that holds
        // the current activity and handler.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A lifeTime of 0 posts the hide for the current uptime, so it runs on the
                    // handler's next turn.
                    hideDelayed(activity, handler, 0);
                }
            });
        }
    }

    /**
     *  移除隐藏和显示事件
     *  @param handler 投递事件的handler
     */
    private void removeCallbacks(Handler handler) {
        if (handler != null) {
            // The tokens are string literals, and literals are interned, so these are the same
            // references that postAtTime attached.
            handler.removeCallbacksAndMessages("audioDisplay");
            handler.removeCallbacksAndMessages("audioDismiss");
        }
    }

    /**
     * @param activity 当前activity
     * @param handler 投递事件的handler
     * @param lifeTime 隐藏前的延迟时间
     */
    public void hideDelayed(final Activity activity, final Handler handler, long lifeTime) {
        // 1. 移除已有事件
        removeCallbacks(handler);
        // 2. 执行隐藏事件
        if (handler != null) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // Checking visibility first keeps the slide-out from replaying on a tip that
                    // is already hidden.
                    if (view != null && view.getVisibility() != View.GONE) {
                        view.setVisibility(View.GONE);
                        view.clearAnimation();
                        Animation animation = AnimationUtils
                                .loadAnimation(activity.getApplicationContext(), R.anim.slide_out);
                        view.startAnimation(animation);
                    }
                }
            }, "audioDismiss", SystemClock.uptimeMillis() + lifeTime);
        }
    }

    @Override
    public void show(final Activity activity, final Handler handler, long lifeTime, final int iconRes,
            final int stringRes) {
        initViews(activity, handler);
        // 1. 移除已有的事件
        removeCallbacks(handler);
        // 2.every show will be followed by hide
        if (handler != null) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        // iconView and textView are assumed to be present whenever view was found.
                        iconView.setImageResource(iconRes);
                        textView.setText(stringRes);
                        view.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                                R.anim.slide_in);
                        view.startAnimation(animation);
                        handler.removeCallbacksAndMessages("audioDismiss");
                        // The tip's life starts when it appears. For example, show with lifeTime
                        // 500 appears at +500 ms and hides at +2500 ms.
                        hideDelayed(activity, handler, 2000);
                    }
                }
            }, "audioDisplay", SystemClock.uptimeMillis() + lifeTime);
        }

    }

    /*
     * (non Javadoc)
     * @see com.baidu.hi.common.chat.viewstub.AudioModeStubCallback
     * #isVisible()
     */
    @Override
    public boolean isVisible() {
        // isShown also needs the ancestors to be visible; the second test still counts a VISIBLE
        // tip under a hidden parent.
        if (view != null && (view.isShown() || view.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

}
