/*
 * Pull-to-refresh header whose owner reveals it by setting its content height as the list is
 * pulled, and switches its state. State 1 spins a loading icon; any other state hides it. One of
 * two layouts is inflated, chosen by isReversed, which the attribute constructor leaves false.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.hi.R;

public class SimplePullRefreshHeader extends LinearLayout {
    private int mState = 0;
    private LinearLayout contentView;
    private ImageView loadingIcon;
    private RotateAnimation rotateAnimation;
    private boolean isReversed;
    public SimplePullRefreshHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimplePullRefreshHeader(final Context context, final boolean isReversed) {
        super(context);
        this.isReversed = isReversed;
        initView(context);
    }

    private void initView(final Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (!isReversed) {
            // Inflating with no parent leaves the view without layout params. addView then gives
            // it the LinearLayout params that setVisiableHeight later casts and changes.
            contentView = (LinearLayout) inflater.inflate(
                    2131362508, null);
        } else {
            contentView = (LinearLayout) inflater.inflate(
                    2131362507, null);
        }
        addView(contentView, lp);
        // Bottom gravity keeps the content pinned to the bottom edge as its height grows.
        setGravity(Gravity.BOTTOM);
        loadingIcon = (ImageView)findViewById(R.id.loading_icon);
        // One full turn about the icon's centre each second, repeated forever at constant speed.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }

    public int getVisiableHeight() {
        // Returns the height from the last layout, which lags behind a new value from
        // setVisiableHeight until the next layout pass.
        return contentView.getHeight();
    }

    public void setBg(final int color) {
        contentView.setBackgroundColor(color);
    }

    public void setState(final int state) {
        // Repeated states are ignored so the spin is not restarted. Since mState starts at 0, an
        // initial setState(0) leaves the icon as the layout defines it.
        if (state == mState) {
            return;
        }

        // 1：刷新中
        if (state == 1) {
            loadingIcon.startAnimation(rotateAnimation);
            loadingIcon.setVisibility(View.VISIBLE);
        } else {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.INVISIBLE);
        }
        mState = state;
    }

    public void setVisiableHeight(final int height) {
        int visibleHeight = height;
        // Negative heights are clamped to zero.
        if (visibleHeight < 0) {
            visibleHeight = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        // Reassigning the params with the new height makes the content lay out again at that
        // height.
        lp.height = visibleHeight;
        contentView.setLayoutParams(lp);
    }

}
