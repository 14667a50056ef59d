/*
 * Draws outlined text by stacking two text renderings. An inner TextView, built from the same
 * attributes, paints the glyphs stroke-only in strokeColor and strokeWidth, and this view then
 * paints its own filled text on top in white. onMeasure copies the current text into the inner
 * view, while onLayout and setLayoutParams mirror bounds and params, which keeps the outline
 * aligned with the fill.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.baidu.hi.R;

public class StrokeTextView extends TextView {
    /**
     * The outline renderer; it is never attached to a window, so this view drives its measure,
     * layout and draw.
     */
    private TextView textView = null;
    // 描边的颜色
    private int strokeColor = 0;
    // 描边的宽度
    private int strokeWidth = 0;

    public StrokeTextView(Context context) {
        this(context, null, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The fill color is forced to white after the superclass has applied any text color from
        // attrs.
        setTextColor(Color.WHITE);

        // 获取自己定义的属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StrokeTextView,
                defStyleAttr, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // Cases compare the styleable index: 0 is the stroke color, defaulting to transparent,
            // and 1 is the stroke width in pixels.
            switch (attr) {
                case 0:
                    strokeColor = typedArray.getColor(attr, context.getResources().getColor(android.R.color.transparent));
                    break;
                case 1:
                    strokeWidth = typedArray.getDimensionPixelSize(attr, 0);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();

        // Built from the same attrs so that text size, typeface and padding match the fill text.
        textView = new TextView(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        TextPaint tp = textView.getPaint();
        tp.setStrokeWidth(strokeWidth); // 描边宽度
        tp.setStyle(Style.STROKE);  // 对文字只描边
        textView.setTextColor(strokeColor); // 描边颜色
        // Gravity is copied once here, so later gravity changes on this view do not reach the
        // outline.
        textView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first and the fill second, so the fill covers the inner half of the
        // stroke.
        textView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence s = textView.getText();
        // Text is synced here rather than in setText, and a change also requests a redraw so the
        // outline is repainted.
        if (s == null || !s.equals(getText())) {
            textView.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The inner view gets the same specs so that both measure to the same size.
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }
}
