/*
 * Draws a speech animation of concentric circles that keep growing outward and fading, each
 * looping inside its own band of diameters. The constructor reads count, sizes, step, color and
 * center offsets from styled attributes. startAnimation splits the span from minCircle to
 * maxCircle into circleNum bands and creates one CircleItem per band. Each onDraw paints every
 * circle, grows it by step, wraps it back to its band start and calls invalidate, so frames keep
 * coming until stopAnimation sets stopped and the next draw returns early.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.hi.R;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音动画
 */
public class SpeechView extends View{

    private final List<CircleItem> circles = new ArrayList<>();

    private int circleNum;
    private int maxCircle;
    private int minCircle;
    private int step;
    private int circleColor;
    private final Paint paint;
    private boolean stopped = true;
    private int xOffset;
    private int yOffset;

    public SpeechView(Context context) {
        this(context, null);
    }

    public SpeechView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeechView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index: 0 color, 1 count, 2 max diameter, 3 min diameter, 4 step,
        // and 5 and 6 the x and y center offsets.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.speechView);
        circleNum = a.getInt(1, 2);
        step = a.getInt(4, 2);
        minCircle = a.getDimensionPixelSize(3, ToastUtil.dpToPx(40.0F));
        circleColor = a.getColor(0, 0xFF000000);
        maxCircle = a.getDimensionPixelSize(2, ToastUtil.dpToPx(200.0F));
        xOffset = a.getDimensionPixelSize(5, 0);
        yOffset = a.getDimensionPixelSize(6, 0);
        a.recycle();
        paint = new Paint();
    }

    /**
     * Count, sizes and color set here take effect at the next startAnimation, which rebuilds the
     * circles; step, maxCircle and the offsets are also read on every frame.
     */
    void setCircleNum(int circleNum) {
        this.circleNum = circleNum;
    }

    void setMaxCircle(int maxCircle) {
        this.maxCircle = maxCircle;
    }

    void setMixCircle(int minCircle) {
        this.minCircle = minCircle;
    }

    void setStep(int step) {
        this.step = step;
    }

    void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    void setxOff(int xOff) {
        this.xOffset = xOff;
    }

    void setyOff(int yOff) {
        this.yOffset = yOff;
    }

    public void startAnimation() {
        stopped = false;
        circles.clear();
        // circleNum must be positive, since zero makes this division throw ArithmeticException.
        // Example: minCircle 40, maxCircle 200 and two circles give sc 80 and bands from 40 to 120
        // and from 120 to 200.
        int sc = (maxCircle - minCircle) / circleNum; // 一个圈的的的大小
        for (int i = 0; i < circleNum; i++) {
            int max = sc * (i + 1) + minCircle;
            int min = sc * i + minCircle;
            CircleItem circle = new CircleItem(circleColor, max, min);
            circles.add(circle);
        }
        postInvalidate();
    }

    public void stopAnimation() {
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped) {
            return;
        }

        for (int i = 0; i < circles.size(); i++) {
            CircleItem ci = circles.get(i);
            paint.setColor(ci.getColor());
            // Alpha falls linearly from 255 at diameter 0 to 0 at maxCircle; with maxCircle 200, a
            // circle at 120 gets 255 - 153 = 102.
            int a = (int) (255 - (255 / (double) maxCircle) * ci.getCurrent());
            paint.setAlpha(a);
            // current is a diameter, hence the halving for the radius; the center is the view's
            // middle shifted by the offsets.
            canvas.drawCircle(getWidth() / 2 + xOffset, getHeight() / 2 + yOffset, ci.getCurrent() / 2, paint);

            ci.setCurrent(ci.getCurrent() + step);
            // A circle that passes the top of its band restarts at the bottom, so the ripple keeps
            // moving outward.
            if (ci.getCurrent() > ci.getMax()) {
                ci.setCurrent(ci.getMin());
            }
            circles.set(i, ci);
        }
        // Each drawn frame requests the next one, which keeps the loop running while stopped is
        // false.
        invalidate();
    }

    /**
     * Diameter state of one ripple: current starts at min and climbs toward max.
     */
    private static class CircleItem {
        private int current;
        private int max;
        private int min;
        private int color;

        CircleItem(@ColorInt int color, int max, int min) {
            this.color = color;
            this.max = max;
            this.min = min;
            this.current = min;
        }

        int getCurrent() {
            return current;
        }

        int getColor() {
            return color;
        }

        int getMax() {
            return max;
        }

        int getMin() {
            return min;
        }

        void setCurrent(int current) {
            this.current = current;
        }
    }
}
