/*
 * Drops copies of one drawable from above the screen down to its bottom in a loop, driven by one
 * TimeAnimator that moves every FloatingEgg child on each frame. Callers set the drawable and the
 * count, then call startAnim, which creates the eggs and the animator through the view's queue and
 * starts the animator. setAnimFinish(true) lets eggs fall out instead of wrapping back to their
 * start. stopAnim or detaching cancels the animator.
 */
package com.baidu.hi.widget;

import android.animation.TimeAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.hi.utils.ImageLoader;

import java.util.Random;

public class EasterEggView extends FrameLayout {

    public EasterEggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener returns false, so it consumes no touches and they reach the normal touch
        // handling.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                return false;
            }
        });
    }

    @Override
    public boolean isOpaque() {
        // Reporting opaque lets the framework skip drawing what lies behind this view.
        return true;
    }

    boolean animFinish = false;

    float lerp(float a, float b, float f) {
        // Linear interpolation: f 0 gives a and f 1 gives b, e.g. lerp(160, 100, 0.25) = 145.
        return (b - a) * f + a;
    }

    private final Random random = new Random();

    private float randomBetween(float lbound, float ubound) {
        return lerp(lbound, ubound, random.nextFloat());
    }

    TimeAnimator animator;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        System.gc();
    }

    private int eggCount;
    private Drawable eggDrawable;

    public class FloatingEgg extends ImageView {
        final Drawable imageDrawable;
        float progress;
        float speed;
        float startY;
        private float endY = 0f;

        FloatingEgg(Context context, AttributeSet attrs, Drawable d) {
            super(context, attrs);
            imageDrawable = d;
            setImageDrawable(d);
        }

        void setup(float x, float startY, float progress, float speed, float endY) {
            this.progress = progress;
            this.speed = speed;
            this.startY = startY;
            this.endY = endY;

            // Scale grows from 0.8 to 0.9 with progress, so later-indexed eggs are slightly
            // larger.
            float s = lerp(0.8f, 0.9f, progress);
            setScaleX(s);
            setScaleY(s);
            setX(x);
            setY(startY);
        }

        void step(float dt) {

            // Once finished, an egg stops moving when it reaches endY or sits at or above y -200;
            // before that, reaching endY sends it back to startY, looping.
            if (animFinish) {
                if (this.getY() >= endY || this.getY() <= -200) {
                    return;
                }
            } else if (this.getY() >= endY) {
                setY(this.startY);
                return;
            }
            float y = getY();
            // speed is pixels per step unit; with dt = deltaTime / 200, a 16 ms frame gives dt
            // 0.08, so an egg of speed 145 moves 11.6 px.
            setY(y + this.speed * dt);
        }
    }

    void reset() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each call adds eggCount new eggs on top of the current children.
        for (int i = 0; i < eggCount; i++) {
            FloatingEgg child = new FloatingEgg(getContext(), null, eggDrawable);

            addView(child, lp);

            // f = (i / eggCount)^2 runs from 0 towards 1, so speed falls from 160 towards 100;
            // e.g. with 4 eggs, i = 2 gives f = 0.25 and speed 145. Start y lies between
            // -screenHeight and -100, above the top edge.
            float f = (float) i / (float) eggCount;
            f *= f;
            final float sz = lerp(160, 100, f);
            final float y = randomBetween(0f, ImageLoader.getInstance().getScreenWidth() - 100);
            child.setup(
                    y,          // x
                    -randomBetween(100, screenHeight),                           // start Y
                    f,                                                        // progress
                    sz,  // speed
                    ImageLoader.getInstance().getScreenHeight());                                                 // end Y
        }

        if (animator != null) {
            animator.cancel();
        }
        // A new animator replaces any previous one; it does not run until startAnim calls start.
        animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(final TimeAnimator animation, final long totalTime, final
            long deltaTime) {
                for (int i = 0; i < getChildCount(); i++) {
                    final View view = getChildAt(i);
                    if (view instanceof FloatingEgg) {
                        ((FloatingEgg) view).step((float) deltaTime / 200);
                    }
                }
            }
        });
    }

    private final int screenHeight = ImageLoader.getInstance().getScreenHeight();

    public void startAnim() {
        // Posting defers setup to the view's message queue; reset must run before start because it
        // creates the animator.
        post(new Runnable() {
            @Override
            public void run() {
                reset();
                animator.start();
            }
        });
    }

    public void stopAnim() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void setEggDrawable(Drawable eggDrawable) {
        this.eggDrawable = eggDrawable;
    }

    public void setEggNum(int eggNum) {
        this.eggCount = eggNum;
    }

    public void setAnimFinish(boolean animFinish) {
        this.animFinish = animFinish;
    }
}
