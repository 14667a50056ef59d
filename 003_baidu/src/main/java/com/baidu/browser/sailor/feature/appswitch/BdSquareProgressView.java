/*
 * A ViewGroup holding one SquareProgressBar of fixed square size that shows a translucent rounded
 * square. The top part of the square is cut away as progress rises, with the percentage text drawn
 * over it. The outer view passes its setters through to the bar and invalidates it after
 * setProgress. The bar draws into its own offscreen bitmap, so the eraser removes pixels from the
 * rounded square only and not from what the canvas already holds.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BdSquareProgressView extends ViewGroup {
    private SquareProgressBar mProgressView;
    private int mWidth;
    private int mHeight;

    public enum ProgressPosition {
        LFET,
        TOP,
        RIGHT,
        BOTTOM
    }

    /**
     * This colour fills the whole bar with drawColor before the rounded square is drawn over it.
     */
    public void setCircleBackgroundColor(int aColor) {
        if (this.mProgressView != null) {
            this.mProgressView.setSquareBackgroundColor(aColor);
        }
    }

    /**
     * The bar's own setProgress only stores the value, so the invalidate here is what triggers the
     * redraw.
     */
    public void setProgress(int aProgress) {
        if (this.mProgressView != null) {
            this.mProgressView.setProgress(aProgress);
            this.mProgressView.invalidate();
        }
    }

    /**
     * Returns 0 when there is no bar.
     */
    public int getProgress() {
        if (this.mProgressView != null) {
            return this.mProgressView.getProgress();
        }
        return 0;
    }

    public void setMaxProgress(int aMaxProgress) {
        if (this.mProgressView != null) {
            this.mProgressView.setMaxProgress(aMaxProgress);
        }
    }

    public void setProgressColor(int aColor) {
        if (this.mProgressView != null) {
            this.mProgressView.setSquareProgressColor(aColor);
        }
    }

    public BdSquareProgressView(Context context) {
        this(context, null, 0);
    }

    public BdSquareProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BdSquareProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Width and height come from the same dimension, so the bar is always square.
        int padding = getResources().getDimensionPixelOffset(17104896);
        this.mWidth = padding;
        this.mHeight = padding;
        this.mProgressView = new SquareProgressBar(context, this.mWidth, this.mHeight, ProgressPosition.TOP);
        addView(this.mProgressView);
    }

    /**
     * The bounds passed in are ignored: the bar always sits at the origin at its constructor size,
     * whatever space the parent gives.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.mProgressView.layout(0, 0, this.mWidth, this.mHeight);
    }

    /**
     * onDraw reads mProgress as a percentage, where 100 erases the full height.
     */
    public static class SquareProgressBar extends View {
        Bitmap mBitmap;
        Canvas mBitmapCanvas;
        private Paint mBackgroundPaint;
        private int mBackgroundColor;
        private float mCornerRadius;
        private Paint mEraserPaint;
        private int mProgress;
        private ProgressPosition mPosition;
        private RectF mRect;
        private Paint mTextPaint;
        private float mTextBaseline;
        private int mViewHeight;
        private int mViewWidth;

        public void setSquareBackgroundColor(int aColor) {
            this.mBackgroundColor = aColor;
        }

        public void setSquareProgressColor(int aColor) {
        }

        public void setMaxProgress(int aMaxProgress) {
        }

        public void setProgress(int aProgress) {
            this.mProgress = aProgress;
        }

        /**
         * The offscreen bitmap is created once at the given size, so a width or height of 0 makes
         * Bitmap.createBitmap throw here.
         */
        public SquareProgressBar(Context context, int viewWidth, int viewHeight, ProgressPosition position) {
            super(context);
            this.mViewWidth = viewWidth;
            this.mViewHeight = viewHeight;
            this.mPosition = position;
            this.mBackgroundColor = 0;
            this.mBackgroundPaint = new Paint();
            this.mBackgroundPaint.setAntiAlias(true);
            this.mBackgroundPaint.setStyle(Paint.Style.FILL);
            this.mBackgroundPaint.setColor(-1722374408);
            this.mEraserPaint = new Paint();
            this.mEraserPaint.setAntiAlias(true);
            this.mEraserPaint.setStyle(Paint.Style.FILL);
            this.mEraserPaint.setColor(-16777216);
            // DST_OUT clears destination pixels wherever this paint draws, which is how the
            // finished part is removed from the bitmap.
            this.mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            this.mTextPaint = new Paint();
            this.mTextPaint.setAntiAlias(true);
            this.mTextPaint.setTextSize(21.0f);
            this.mTextPaint.setColor(-1);
            this.mTextPaint.setShadowLayer(10.0f, 3.0f, 3.0f, 3112398);
            Paint.FontMetrics fontMetrics = this.mTextPaint.getFontMetrics();
            // The baseline is half of the view height plus the text height. Example: a height of
            // 60 and a text height of 24 give 42.
            this.mTextBaseline = ((float) this.mViewHeight) + (fontMetrics.descent - fontMetrics.ascent);
            this.mTextBaseline /= 2.0f;
            this.mRect = new RectF(0.0f, 0.0f, (float) this.mViewWidth, (float) this.mViewHeight);
            // The corner radius is 8 dp converted to pixels.
            this.mCornerRadius = getResources().getDisplayMetrics().density * 8.0f;
            this.mBitmap = Bitmap.createBitmap(this.mViewWidth, this.mViewHeight, Bitmap.Config.ARGB_8888);
            this.mBitmapCanvas = new Canvas(this.mBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(this.mBackgroundColor);
            int offsetH = 0;
            int offsetV = 0;
            int i = (this.mViewWidth + 0) + 0;
            // Integer arithmetic. Example: a height of 60 at progress 25 gives 15, so the top 15
            // px are erased; values over 100 only run past the bitmap edge.
            int progressV = (((this.mViewHeight + offsetV) * this.mProgress) / 100) + offsetV;
            // Clearing to transparent on every frame stops earlier cuts from building up in the
            // bitmap.
            this.mBitmap.eraseColor(0);
            this.mBitmapCanvas.drawRoundRect(this.mRect, this.mCornerRadius, this.mCornerRadius, this.mBackgroundPaint);
            // Cut the finished part out of the rounded background
            this.mBitmapCanvas.drawRect((float) offsetH, (float) offsetV, (float) i, (float) progressV, this.mEraserPaint);
            canvas.drawBitmap(this.mBitmap, 0.0f, 0.0f, null);
            drawProgressText(canvas);
        }

        private void drawProgressText(Canvas canvas) {
            StringBuilder strBuf = new StringBuilder();
            strBuf.append(this.mProgress).append("%");
            // Subtracting the measured text width and halving centres the percentage horizontally.
            canvas.drawText(strBuf.toString(), (((float) this.mViewWidth) - this.mTextPaint.measureText(strBuf.toString())) / 2.0f, this.mTextBaseline, this.mTextPaint);
        }

        public int getProgress() {
            return this.mProgress;
        }
    }
}
