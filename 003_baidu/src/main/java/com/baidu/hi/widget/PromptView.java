/*
 * A small popup tip that inflates a layout holding a text and an arrow image, lines the arrow up
 * under an anchor view, and closes when it is tapped, when the user touches outside it, or after a
 * delay. showAtAnchor positions and shows it. setMessage and setOnClickListener return the popup
 * so calls can be chained. dismissAfter arms a Timer whose task posts release to the main-thread
 * handler that all instances share. release, onClick and onDismiss each cancel that timer, so a
 * delayed release does not fire after the popup has already been closed another way.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PromptView extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    final Context mContext;
    private Timer timer;
    private View.OnClickListener onClickListener;
    private View tipsImageView;
    private TextView msgText;

    public PromptView(Context context) {
        super(context);
        mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.view_prompt_view, null, false);
        if (contentView != null) {
            // Measuring with zero specs means UNSPECIFIED, so the arrow's measured width is known
            // in showAtAnchor before the popup has ever been laid out.
            contentView.measure(0, 0);
            msgText = (TextView) contentView.findViewById(R.id.tips_text);
            tipsImageView = contentView.findViewById(R.id.tips_image);
            setContentView(contentView);
            contentView.setOnClickListener(this);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(mContext.getResources().getDrawable(
                android.R.color.transparent));
        setOnDismissListener(this);
    }

    /**
     * Only END|TOP and START|TOP get arrow padding; any other gravity skips it but still sets the
     * arrow's gravity and shows the popup. xOffset is in dp and is converted here, while yOffset
     * is in pixels and is added to the anchor's bottom edge.
     */
    public void showAtAnchor(@NonNull View anchor, @ViewGravity int gravity, int xOffset, int yOffset) {
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);

        if (getContentView() != null && tipsImageView != null) {
            int xPadding = MiscUtils.dip2px(mContext, xOffset);
            int imageGap = MiscUtils.dip2px(mContext, 3F);
            switch (gravity) {
                case Gravity.END | Gravity.TOP:
                    int screenWidth = MiscUtils.getScreenWidth(mContext);
                    getContentView().setPadding(0, 0, xPadding, 0);
                    // Right padding puts the arrow's centre under the anchor's centre, measured
                    // from the right edge. Example: screen 1080, anchor x 900 and width 100, arrow
                    // 20, xPadding 30 gives 1080-900-10-50-30 = 90, so the arrow's centre lands at
                    // 1080-30-90-10 = 950, which is 900+50.
                    tipsImageView.setPadding(imageGap, 0, screenWidth - anchorLocation[0]
                            - tipsImageView.getMeasuredWidth() / 2 - anchor.getWidth() / 2 - xPadding, 0);
                    ((LinearLayout.LayoutParams)msgText.getLayoutParams()).gravity = Gravity.START;
                    break;
                case Gravity.START | Gravity.TOP:
                    getContentView().setPadding(xPadding, 0, 0, 0);
                    // Mirror of the END case, measured from the left. Example: anchor x 40 and
                    // width 100, arrow 20, xPadding 30 gives 40-10+50-30 = 50, so the arrow's
                    // centre is at 30+50+10 = 90, which is 40+50.
                    tipsImageView.setPadding(anchorLocation[0] - tipsImageView.getMeasuredWidth() / 2
                            + anchor.getWidth() / 2 - xPadding,
                            0, imageGap, 0);
                    ((LinearLayout.LayoutParams)msgText.getLayoutParams()).gravity = Gravity.END;
                    break;
                default:
                    break;

            }
            ((LinearLayout.LayoutParams)tipsImageView.getLayoutParams()).gravity = gravity;
        }

        try {
            // An x of 0 keeps the window against the edge chosen by gravity. BadTokenException is
            // raised when the anchor's window token is no longer valid; it is logged, not
            // rethrown.
            showAtLocation(anchor,
                    gravity, 0, anchorLocation[1] + anchor.getHeight() + yOffset);
            LogUtil.d("PromptView", String.format(Locale.getDefault(),
                    "showLocation::anchor(%d,%d)", anchorLocation[0], anchorLocation[1]));
        } catch (WindowManager.BadTokenException e) {
            LogUtil.e("PromptView", e.getMessage(), e);
        }
    }

    /**
     * Each call replaces any earlier timer, so only the latest delay counts. The timer is
     * single-shot, so duration is milliseconds until release.
     */
    public PromptView dismissAfter(long duration) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the dismissal is posted to the main
                // looper, where window changes must happen.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                });

            }
        };
        timer.schedule(task, duration);
        return this;
    }

    public PromptView setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the caller's listener runs, so that listener sees it already
        // dismissed.
        release();
        if (onClickListener != null) onClickListener.onClick(v);

    }

    @Override
    public void onDismiss() {
        // Dismissal by an outside touch cancels the pending release; the timer field is left set
        // and is cancelled again on the next call.
        if (timer != null) {
            timer.cancel();
        }
    }

    public PromptView setMessage(CharSequence message) {
        if (msgText != null && message != null) msgText.setText(message);
        return this;
    }

    /**
     * Can be called more than once: the timer is nulled after cancelling, and dismiss runs only
     * while the popup is showing.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isShowing()) dismiss();
    }

    /**
     * Static and bound to the main looper, so every instance posts its delayed release to the UI
     * thread.
     */
    final static Handler handler = new Handler(Looper.getMainLooper());

    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewGravity {}
}
