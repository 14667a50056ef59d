/*
 * Renders a track, its marks and a thumb from three pieces of state: the label sizes, the label
 * colours and the current value. All of it is mapped to pixels by xOf, so drawing and touch use
 * the same scale. The setters only store and invalidate, and onDraw reads everything afresh, so
 * the arrays can be replaced in any order. Touch writes the value directly and reports it through
 * notifyListener, which always sends the same value as both the left and the right value.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from 0 to 100 with a mark at each step (one mark for each text size given, spread evenly)
 * and a thumb. Each mark shows an "A" in its own size and colour. The listener hears the value
 * while the thumb is dragged (isFromUser true), and once more when it is let go, snapped to the
 * nearest mark, or set by setValue (isFromUser false).
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar seekBar, float leftValue, float rightValue, boolean isFromUser);
    }

    /**
     * Upper end of the value range; setValue and onTouchEvent clamp every value to 0..MAX.
     */
    private static final float MAX = 100f;
    private static final String MARK_TEXT = "A";

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String[] textColors = new String[0];
    private int[] textSizes = new int[0];
    private float value;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.parseColor("#c8c8c8"));
        linePaint.setStrokeWidth(dip(1));
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(dip(2), 0, dip(1), Color.parseColor("#40000000"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** The colour of each mark's label, as "#rrggbb"; marks beyond the array use the last one. */
    public void setTextColor(String[] colors) {
        // Color.parseColor throws on a string it cannot read, so each entry must be a colour
        // string it accepts; an empty array leaves the label paint's colour as it was.
        textColors = colors == null ? new String[0] : colors;
        invalidate();
    }

    /** The text size (sp) of each mark's label; its length is the number of marks. */
    public void setTextSize(int[] sizes) {
        textSizes = sizes == null ? new int[0] : sizes;
        invalidate();
    }

    public void setValue(float value) {
        // Clamps, so 130 becomes 100 and -5 becomes 0, and notifies even when the value has not
        // changed.
        this.value = Math.max(0f, Math.min(MAX, value));
        invalidate();
        notifyListener(false);
    }

    public float getValue() {
        return value;
    }

    /**
     * Number of gaps between marks: 5 sizes give 4 gaps, with marks at 0, 25, 50, 75 and 100; 0 or
     * 1 size gives 1, so no step is ever divided by zero or negative.
     */
    private int steps() {
        return Math.max(1, textSizes.length - 1);
    }

    private float left() {
        return getPaddingLeft() + dip(16);
    }

    private float right() {
        return getWidth() - getPaddingRight() - dip(16);
    }

    private float lineY() {
        return getHeight() - getPaddingBottom() - dip(16);
    }

    /**
     * Linear map from value to x: with left 50px and right 1050px, value 25 gives 50 + 1000 * 25 /
     * 100 = 300.
     */
    private float xOf(float v) {
        return left() + (right() - left()) * v / MAX;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 72dp plus vertical padding; resolveSize lets an exact or smaller size from the
        // parent win.
        int wanted = (int) dip(72) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = lineY();
        canvas.drawLine(left(), y, right(), y, linePaint);
        int marks = textSizes.length;
        for (int i = 0; i < marks; i++) {
            // Mark i sits at value 100 * i / steps, so the first mark is at the left end and, with
            // two or more sizes, the last is at the right end.
            float x = xOf(MAX * i / steps());
            canvas.drawLine(x, y - dip(4), x, y + dip(4), linePaint);
            if (textColors.length > 0) {
                textPaint.setColor(Color.parseColor(textColors[Math.min(i, textColors.length - 1)]));
            }
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizes[i],
                    getResources().getDisplayMetrics()));
            canvas.drawText(MARK_TEXT, x, y - dip(14), textPaint);
        }
        canvas.drawCircle(xOf(value), y, dip(10), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = right() - left();
        // Before layout, or when padding and insets leave no track, the touch is refused instead
        // of dividing by a zero or negative width.
        if (width <= 0) {
            return false;
        }
        float v = Math.max(0f, Math.min(MAX, (event.getX() - left()) * MAX / width));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the gesture while the thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                value = v;
                invalidate();
                notifyListener(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float step = MAX / steps();
                // Snaps to the nearest mark using the release position: with 5 marks the step is
                // 25, and 60 gives round(2.4) * 25 = 50.
                value = Math.round(v / step) * step;
                invalidate();
                notifyListener(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyListener(boolean isFromUser) {
        if (listener != null) {
            listener.onRangeChanged(this, value, value, isFromUser);
        }
    }

    private float dip(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
