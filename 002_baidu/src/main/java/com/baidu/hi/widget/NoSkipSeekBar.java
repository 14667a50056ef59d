/*
 * A SeekBar that lets a drag start only when the press lands near the thumb, so tapping elsewhere
 * on the track does not jump the progress. setThumb records the thumb drawable, and onTouchEvent
 * uses its bounds, widened by 50 px, to decide which touch events reach SeekBar's own handling.
 * touchDown and isStart remember whether the current gesture began near the thumb.
 */
package com.baidu.hi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 单改监听touch事件调整位置的seekbar
 * 只针对拉动seekbar的时候会发生跳跃的问题
 */
public class NoSkipSeekBar extends SeekBar {
    private Drawable thumbDrawable;
    private boolean isStart = false;
    private boolean touchDown;

    public NoSkipSeekBar(Context context) {
        super(context);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoSkipSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Drawable getSeekBarThumb() {
        return thumbDrawable;
    }

    /**
     * Widens the thumb bounds by 50 px left, right and below; top stays 0, so the region reaches
     * up to the view's top edge.
     */
    private boolean isTouchNearThumb(final MotionEvent changeEvent) {
        Drawable thumb = getSeekBarThumb();
        Rect thumbBounds = thumb.getBounds();
        Rect nearTouchBounds = new Rect();
        nearTouchBounds.left = thumbBounds.left - 50;
        nearTouchBounds.right = thumbBounds.right + 50;
        nearTouchBounds.bottom = thumbBounds.bottom + 50;
        return nearTouchBounds.contains((int) changeEvent.getX(), (int) changeEvent.getY());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent seekBarEvent) {
        // When the bar is disabled or no thumb was recorded, the default SeekBar behaviour
        // applies.
        if (!isEnabled() || getSeekBarThumb() == null) {
            return super.onTouchEvent(seekBarEvent);
        }

        switch (seekBarEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchNearThumb(seekBarEvent)) {
                    touchDown = true;
                    isStart = true;
                    return super.onTouchEvent(seekBarEvent);
                }
                // Returning false for a press away from the thumb declines the gesture, so the
                // progress does not jump to the press point.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touchDown) {
                    return super.onTouchEvent(seekBarEvent);
                } else {
                    // Moves from a gesture that did not start near the thumb are consumed without
                    // changing progress.
                    return true;
                }
            case MotionEvent.ACTION_UP:
                touchDown = false;
                // A drag that started near the thumb always finishes through SeekBar, even when
                // the finger lifts far from it.
                if (isStart) {
                    isStart = false;
                    return super.onTouchEvent(seekBarEvent);
                }
                if (isTouchNearThumb(seekBarEvent)) {
                    return super.onTouchEvent(seekBarEvent);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                return super.onTouchEvent(seekBarEvent);
            default:
                return super.onTouchEvent(seekBarEvent);
        }
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        thumbDrawable = thumb;
    }
}
