/*
 * Draws a RadioButton with its own state-aware drawable, centered over the normal drawing.
 * setButtonDrawable stores the drawable, makes this view its callback and matches it to the view's
 * state, and drawableStateChanged keeps that state in sync. onDraw places it on each frame: at its
 * natural size when setDefaultDrawable(true) was called, otherwise at a fixed density-scaled size.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * 该组件用于放大RadioButton 以及设置其他Drawable
 *
 */
public class ExpressRadioButton extends RadioButton {
    private Drawable buttonDrawable;
    /**
     * Read in onDraw: true uses the drawable's intrinsic size, while false, the field default,
     * uses the fixed size.
     */
    private boolean defaultDrawable;
    private int buttonDrawableResId;
    private final float mDensity;
    private final Context mContext;

    public ExpressRadioButton(Context context) {
        super(context);
        this.mContext = context;
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    public ExpressRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable buttonDrawable = this.buttonDrawable;
        if (buttonDrawable != null) {
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // 非默认Drawable时使用固定的40dp x 50dp尺寸
            int drawableHeight, drawableWidth;
            if (defaultDrawable) {
                drawableHeight = buttonDrawable.getIntrinsicHeight();
                drawableWidth = buttonDrawable.getIntrinsicWidth();
            } else {
                // The +0.5f rounds dp to the nearest pixel; at density 2 this gives 80 px high and
                // 100 px wide.
                drawableHeight = (int) (40 * mDensity + 0.5f);
                drawableWidth = (int) (50 * mDensity + 0.5f);
            }
            int drawableTop = 0;
            // Only BOTTOM and CENTER_VERTICAL move the drawable; any other vertical gravity, TOP
            // included, keeps it at the top edge.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    drawableTop = getHeight() - drawableHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                    drawableTop = (getHeight() - drawableHeight) / 2;
                    break;
            }

            // A drawable wider than the view gets a negative left and overhangs both sides
            // equally.
            int drawableLeft = (getWidth() - drawableWidth) / 2;

            buttonDrawable.setBounds(drawableLeft, drawableTop,
                    drawableLeft + drawableWidth, drawableTop + drawableHeight);
            buttonDrawable.draw(canvas);
        }
    }

    public void setButtonDrawable(int resid) {
        // A repeat of the current non-zero id is ignored. 0 passes a null drawable on and resets
        // the stored id, so the same id is loaded again next time.
        if (resid != 0 && resid == buttonDrawableResId) {
            return;
        }

        buttonDrawableResId = resid;

        Drawable d = null;
        if (buttonDrawableResId != 0) {
            d = getResources().getDrawable(buttonDrawableResId);
        }
        setButtonDrawable(d);
    }

    /**
     * Both overloads replace the inherited setters without calling them, so the drawable lives
     * only in this field and is painted by onDraw. A null drawable leaves the current one in place
     * and only refreshes state.
     */
    public void setButtonDrawable(Drawable d) {
        if (d != null) {
            if (buttonDrawable != null) {
                // The old drawable is detached so it no longer invalidates or schedules frames on
                // this view.
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            buttonDrawable = d;
            buttonDrawable.setState(null);
            // Keeps the button at least as tall as the drawable's intrinsic height, even when
            // onDraw uses the fixed size.
            setMinHeight(buttonDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws only when the drawable reports that the new state changed its look.
        if (buttonDrawable != null && buttonDrawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    public void setDefaultDrawable(boolean defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }
}
