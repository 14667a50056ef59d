/*
 * Spins its image as a loading indicator whenever it is made visible, and drops the spin when it
 * is hidden, by hooking setVisibility.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class DelayedRefreshProgressBar extends ImageView {
    private boolean animationStarted = false;

    public DelayedRefreshProgressBar(Context context) {
        super(context);
    }

    public DelayedRefreshProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayedRefreshProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // Both branches do the same work: every VISIBLE call installs a fresh rotation of one full
        // turn per second around the view's centre, repeating forever at constant speed, so the
        // spin restarts from 0 degrees.
        if (visibility == View.VISIBLE) {
            // getAnimation() == null: animation is not started
            if (getAnimation() == null && !animationStarted) {
                AnimationSet animSet = new AnimationSet(true);
                RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setDuration(1000);
                rotateAnim.setRepeatMode(Animation.RESTART);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                rotateAnim.setInterpolator(new LinearInterpolator());
                animSet.addAnimation(rotateAnim);
                setAnimation(animSet);
                animationStarted = true;
            } else {
                AnimationSet animSet = new AnimationSet(true);
                RotateAnimation rotateAnim = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnim.setDuration(1000);
                rotateAnim.setRepeatMode(Animation.RESTART);
                rotateAnim.setRepeatCount(Animation.INFINITE);
                rotateAnim.setInterpolator(new LinearInterpolator());
                animSet.addAnimation(rotateAnim);
                setAnimation(animSet);
                animationStarted = true;
            }

        } else {
            // INVISIBLE and GONE both remove the animation, so the next VISIBLE call builds a new
            // one.
            if (getAnimation() != null) {
                clearAnimation();
            }
        }
        // Applied after the animation change, so the view becomes visible with its rotation
        // already set.
        super.setVisibility(visibility);
    }
}
