/*
 * A pull-to-refresh header that sets the arrow image, its animation and the status text for each
 * RefreshHeader state callback. pullToRefresh flips the arrow half a turn and holds it there.
 * refreshing swaps in a progress image that spins without end. refreshFinished and reset clear any
 * animation and show the finished image or the initial arrow. onPull and releaseToRefresh leave
 * the view unchanged.
 */
package com.baidu.hi.task.views.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.widget.list.RefreshHeader;

public class PullView extends FrameLayout implements RefreshHeader {

    private final TextView statusText;
    private final ImageView arrowImage;
    private final RotateAnimation spinAnimation;
    private final Animation flipAnimation;

    public PullView(Context context) {
        this(context, null);
    }

    public PullView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View contentView = inflate(context, R.layout.swipe_refresh_header, null);
        addView(contentView);

        // The image turns around its own center once per second, and the linear interpolator keeps
        // the speed constant.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatMode(Animation.RESTART);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());

        flipAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setDuration(180);
        // fillAfter keeps the arrow turned 180 degrees after the flip ends, until clearAnimation
        // runs.
        flipAnimation.setFillAfter(true);

        arrowImage = (ImageView) contentView.findViewById(R.id.imageview);
        statusText = (TextView) contentView.findViewById(R.id.txt_desc);

        // Both constructors end here, so the header starts in its initial pull state.
        reset();
    }

    @Override
    public void onPull(float x, float y) {

    }

    @Override
    public void reset() {
        // The animation is cleared first so a held flip or a running spin does not carry over to
        // the new image.
        arrowImage.clearAnimation();
        statusText.setText(R.string.pull_normal);
        arrowImage.setImageResource(R.drawable.arrow);
    }

    @Override
    public void refreshFinished() {
        arrowImage.clearAnimation();
        arrowImage.setImageResource(R.drawable.finished);
        statusText.setText(R.string.pull_finished);
    }

    @Override
    public void pullToRefresh() {
        arrowImage.startAnimation(flipAnimation);
        statusText.setText(R.string.pull_ready);
    }

    @Override
    public void releaseToRefresh() {

    }

    @Override
    public void refreshing() {
        // The spin runs on this progress image, not on the arrow.
        arrowImage.setImageResource(R.drawable.conversation_progress);
        arrowImage.startAnimation(spinAnimation);
        statusText.setText(R.string.pull_refreshing);
    }
}
