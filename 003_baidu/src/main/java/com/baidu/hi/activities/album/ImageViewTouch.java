/*
 * Sends each touch event to a scale detector and, while no pinch is under way, to a gesture
 * detector. A pinch multiplies the current zoom around its focus. A double tap animates between
 * the minimum zoom and 2x, capped by the maximum. A drag pans only when zoomed in, and a long
 * press becomes a long click. Every zoom and pan goes through ImageViewTouchBase, which clamps the
 * scale and re-centres the picture.
 */
package com.baidu.hi.activities.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A zoomable picture: pinch zooms, a double tap zooms in (or back to 1x when zoomed), a drag pans
 * the zoomed picture, and a confirmed single tap goes to the listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    /** Hears the single taps on the picture (the screens hide or show their bars on them). */
    public interface ImageViewTouchListener {
        void onSingleTapConfirmed();
    }

    private static final float DOUBLE_TAP_ZOOM = 2.0f;
    /**
     * Length of the double-tap zoom animation, in milliseconds.
     */
    private static final float ZOOM_DURATION = 200f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageViewTouchListener singleTapListener;
    private boolean doubleTapEnabled = true;
    private boolean scaleEnabled = true;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!scaleEnabled) {
                    return false;
                }
                // The factor is relative to the previous pinch step, so steps compound. At 1.5x a
                // factor of 1.2 asks for 1.8x, which zoomTo then clamps to the zoom range.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled || !scaleEnabled) {
                    return false;
                }
                // Above the minimum, the target is the minimum; at the minimum, it is 2x or the
                // maximum if that is lower. With min 1 and max 4, a tap at 1.0 targets 2.0, and a
                // tap at 2.0 or 3.5 targets 1.0.
                float target = getScale() > getMinScale() ? getMinScale() : Math.min(getMaxScale(), DOUBLE_TAP_ZOOM);
                zoomTo(target, e.getX(), e.getY(), ZOOM_DURATION);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the minimum zoom there is nothing to pan, and during a pinch the scale
                // detector owns the gesture.
                if (getScale() <= getMinScale() || scaleDetector.isInProgress()) {
                    return false;
                }
                // The detector reports the distance from the current event back to the previous
                // one, so the negated values move the picture with the finger.
                panBy(-distanceX, -distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (isLongClickable()) {
                    performLongClick();
                }
            }
        });
    }

    public void setSingleTapListener(ImageViewTouchListener listener) {
        singleTapListener = listener;
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always claims the event, so the later moves and the up event of the gesture keep coming
        // to this view.
        return true;
    }
}
