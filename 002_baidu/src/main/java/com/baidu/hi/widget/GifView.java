/*
 * One ImageView shows every state by switching the level of a level-list picture, with a spinning
 * animation for the loading type only. All the setter names forward to play, so any of them moves
 * between states the same way.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.baidu.hi.qr.R;

/**
 * The picture of a screen's loading and empty states: type 0 is loading (the picture turns), 1 is
 * "no network" (screens retry on a tap in this state), the others are the error and empty states
 * of search and lists. The picture is the level of gif_view_states that matches the type.
 */
public class GifView extends ImageView {

    public static final int TYPE_LOADING = 0;
    public static final int TYPE_NO_NETWORK = 1;

    /**
     * -1 until the first play, so it matches no state; stop leaves it unchanged.
     */
    private int currentType = -1;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only falls back to gif_view_states when the layout gave no picture, so a src set in XML
        // is kept.
        if (getDrawable() == null) {
            setImageResource(R.drawable.gif_view_states);
        }
    }

    public int getCurrentType() {
        return currentType;
    }

    /** Shows the state of the given type; loading turns until another type or stop. */
    public void play(int type) {
        currentType = type;
        // The type is used directly as the drawable level, e.g. type 1 picks the item whose level
        // range covers 1.
        setImageLevel(type);
        if (type == TYPE_LOADING) {
            // Turns around the view's centre, one full turn per 1000 ms, at constant speed and
            // with no end.
            RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(1000L);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
            // Calling play(0) again starts a new rotation in place of the running one.
            startAnimation(turn);
        } else {
            clearAnimation();
        }
    }

    public void stop() {
        clearAnimation();
    }

    public void setGifType(int type) {
        play(type);
    }

    public void setErrorType(int type) {
        play(type);
    }

    public void showError(int type) {
        play(type);
    }

    public void showStatus(int type) {
        play(type);
    }

    public void setAnimationType(int type) {
        play(type);
    }

    public void setMode(int type) {
        play(type);
    }
}
