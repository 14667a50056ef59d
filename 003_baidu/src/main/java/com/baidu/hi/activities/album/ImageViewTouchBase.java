/*
 * Shows a drawable through the image matrix: the base matrix fits and centres the picture at zoom
 * 1 as the display type says, and the supplementary matrix after it holds zoom and pan.
 * resetMatrix rebuilds both whenever the picture, display type or layout changes. Every zoom or
 * pan edits only the supplementary matrix, re-centres it and applies the product. Zoom limits come
 * with each picture or from setScaleRange. Animated zooms step through the view's Handler until
 * their duration has passed.
 */
package com.baidu.hi.activities.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture through a matrix: the base matrix fits the picture to the
 * view as the display type says, the zoom matrix on top of it holds the user's zoom and pan,
 * kept between the minimum and maximum zoom given with the picture.
 */
public class ImageViewTouchBase extends ImageView {

    /** How the picture is fitted to the view at zoom 1. */
    public enum DisplayType {
        /** Drawn at its own size. */
        NONE,
        /** Scaled up or down to fit the view. */
        FIT_TO_SCREEN,
        /** Scaled down to fit the view when bigger than it, else drawn at its own size. */
        FIT_IF_BIGGER
    }

    static final float DEFAULT_MAX_ZOOM = 4.0f;
    static final float DEFAULT_MIN_ZOOM = 1.0f;

    final Matrix baseMatrix = new Matrix();
    final Matrix suppMatrix = new Matrix();
    /**
     * Reused by every getImageViewMatrix call, so a matrix returned earlier changes on the next
     * call.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array for getValues, reused by every getScale call.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Also serves as a marker: it is still null while ImageView's constructor calls
     * setImageDrawable, before field initializers have run.
     */
    final Handler handler = new Handler();

    DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    float minZoom = DEFAULT_MIN_ZOOM;
    float maxZoom = DEFAULT_MAX_ZOOM;
    /**
     * A copy of the starting matrix given with the picture. resetMatrix puts it back into
     * suppMatrix on every reset, so a relayout returns to it rather than to zoom 1.
     */
    private Matrix initialMatrix;
    /**
     * False until the first layout, which forces a reset even when onLayout reports no change.
     */
    private boolean layoutDone;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != displayType) {
            displayType = type;
            // Changing the type discards the current zoom and pan.
            resetMatrix();
        }
    }

    /**
     * Zoom limits for the pictures shown from now on (and the one shown now); 0 (also before the
     * fields exist, in ImageView's constructor) keeps the defaults.
     */
    private float rangeMinZoom = DEFAULT_MIN_ZOOM;
    private float rangeMaxZoom = DEFAULT_MAX_ZOOM;

    /**
     * The raw values are kept for later pictures, and the picture shown now gets clamped limits
     * but keeps its current zoom until the next zoomTo. Example: (0, 3) stores 0 and 3 and sets
     * min 1, max 3; (2, 1) sets min 2, max 2.
     */
    public void setScaleRange(float minZoom, float maxZoom) {
        rangeMinZoom = minZoom;
        rangeMaxZoom = maxZoom;
        this.minZoom = minZoom > 0 ? minZoom : DEFAULT_MIN_ZOOM;
        this.maxZoom = Math.max(this.minZoom, maxZoom > 0 ? maxZoom : DEFAULT_MAX_ZOOM);
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The stored raw limits are passed on, so a zero is turned into the default again in
        // setImageDrawable.
        setImageBitmap(bitmap, null, rangeMinZoom, rangeMaxZoom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, null, rangeMinZoom, rangeMaxZoom);
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Shows the bitmap with the given starting matrix (null: none) and zoom limits (a limit not
     * above zero keeps the default).
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap), matrix, minZoom, maxZoom);
    }

    /** Shows the drawable with the given starting matrix (null: none) and zoom limits. */
    public void setImageDrawable(Drawable drawable, Matrix matrix, float minZoom, float maxZoom) {
        super.setImageDrawable(drawable);
        if (handler == null) {
            // Called by ImageView's constructor (an android:src), before this view's fields exist;
            // the matrices are set up at the first layout.
            return;
        }
        this.minZoom = minZoom > 0 ? minZoom : DEFAULT_MIN_ZOOM;
        // Example: limits (0, 0.5) become min 1 and max 0.5, then max is raised to 1, so the
        // picture cannot zoom at all.
        this.maxZoom = maxZoom > 0 ? maxZoom : DEFAULT_MAX_ZOOM;
        if (this.maxZoom < this.minZoom) {
            this.maxZoom = this.minZoom;
        }
        // Copied, so later changes to the caller's matrix do not move the picture.
        initialMatrix = matrix == null ? null : new Matrix(matrix);
        resetMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each size change refits the picture and discards zoom and pan.
        if (changed || !layoutDone) {
            layoutDone = true;
            resetMatrix();
        }
    }

    /** The current zoom over the fitted picture. */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the X scale is read; zoom here always scales X and Y by the same factor.
        return matrixValues[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return minZoom;
    }

    public float getMaxScale() {
        return maxZoom;
    }

    /** Zooms to the scale around the view's centre, over durationMs milliseconds. */
    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
        // Clamped once before animating, so each step lies between the start scale and an allowed
        // target.
        final float target = Math.max(minZoom, Math.min(maxZoom, scale));
        final float start = getScale();
        if (durationMs <= 0) {
            zoomTo(target, centerX, centerY);
            return;
        }
        final long startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // t is the elapsed share of the duration, capped at 1, and each frame moves the
                // scale linearly toward the target. Example: duration 200, 50 ms elapsed, start 1,
                // target 2 gives t 0.25 and scale 1.25.
                float t = Math.min(durationMs, SystemClock.uptimeMillis() - startTime) / durationMs;
                zoomTo(start + (target - start) * t, centerX, centerY);
                if (t < 1f) {
                    handler.post(this);
                }
            }
        });
    }

    void zoomTo(float scale, float centerX, float centerY) {
        float target = Math.max(minZoom, Math.min(maxZoom, scale));
        // postScale multiplies, so the ratio of target to current scale is applied: at scale 2 a
        // target of 3 posts a factor of 1.5 around the centre point.
        float delta = target / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        // Re-centring before the matrix is set means a zoom-out never shows a gap or an off-centre
        // picture.
        center();
        applyMatrix();
    }

    /** Moves the picture by the given distance, kept so that no gap shows where it is bigger than the view. */
    void panBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        center();
        applyMatrix();
    }

    /** The picture's bounds on the view with the current matrices, null without a picture. */
    RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /** Whether the zoomed picture can still move right (direction > 0) or left (direction < 0). */
    public boolean canScroll(int direction) {
        RectF rect = getBitmapRect();
        // The 1-pixel slack keeps a picture that only just fills the width from counting as
        // scrollable.
        if (rect == null || rect.width() <= getWidth() + 1) {
            return false;
        }
        if (direction > 0) {
            // Moving right is possible while the left edge still lies off screen to the left.
            return rect.left < 0;
        }
        return rect.right > getWidth();
    }

    Matrix getImageViewMatrix() {
        // Base first, then supp, so zoom and pan work in view coordinates on top of the fitted
        // picture.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private void resetMatrix() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // With no picture or no size yet, both matrices stay identity and the starting matrix is
        // not applied; the first layout with a size resets again.
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                // fit is the largest scale that keeps the whole picture inside the view. A
                // 2000x1000 picture in a 1000x1000 view gives fit 0.5, used by both fitting types,
                // and a downward shift of 250 to centre it. A 500x250 picture gives fit 2, used by
                // FIT_TO_SCREEN but capped at 1 by FIT_IF_BIGGER.
                float fit = Math.min(viewWidth / width, viewHeight / height);
                float scale;
                switch (displayType) {
                    case FIT_TO_SCREEN:
                        scale = fit;
                        break;
                    case FIT_IF_BIGGER:
                        scale = Math.min(1f, fit);
                        break;
                    default:
                        scale = 1f;
                        break;
                }
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
            }
            if (initialMatrix != null) {
                suppMatrix.set(initialMatrix);
            }
        }
        applyMatrix();
    }

    /** Keeps the picture centred where it is smaller than the view and edge to edge where bigger. */
    private void center() {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Each axis is handled alone: a picture smaller than the view is centred, and a bigger one
        // is pulled until its near edge meets the view's edge. Example: view height 1000, picture
        // 1500 tall with top at 100 gives dy -100.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        setImageMatrix(getImageViewMatrix());
    }
}
