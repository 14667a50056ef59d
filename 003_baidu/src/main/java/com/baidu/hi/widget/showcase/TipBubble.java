/*
 * Lays out a text tip and draws it inside a half-transparent rounded bubble with a triangular
 * arrow on one side. setText wraps the text in a non-underlined clickable span and sizes the
 * bubble width from the longest line. computePosition then fills the shared bounds array from the
 * target rectangle and the bubble height, and draw paints the bubble outline and then the text
 * layout at that position. Calls must come in that order, since computePosition reads the layout
 * that setText builds and draw reads bounds. isTouched hit-tests against the same bounds.
 */
package com.baidu.hi.widget.showcase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.hi.widget.showcase.arrow.ArrowPainter;
import com.baidu.hi.widget.showcase.arrow.ArrowShape;

public class TipBubble {

    private final TextPaint mTextPaint;

    private int cornerRadius;
    /**
     * 箭头边长
     */
    private float arrowSize;
    /**
     * Distance kept between the arrow tip and the target rectangle when computePosition places the
     * bubble.
     */
    private float arrowGap;
    private float minWidth;
    /**
     * Upper width bound, fixed at the constructor width, while width itself is recomputed by each
     * updateLayout.
     */
    private final float maxWidth;

    /**
     * 气泡长度,高度不固定
     */
    private float width;
    private float padding;
    /**
     * 气泡指向
     */
    private int direction;

    private ArrowShape arrowShape;
    /**
     * Minimum horizontal distance computePosition keeps between the bubble and either edge of the
     * drawing area.
     */
    private float screenMargin;


    private SpannableString text;
    private Layout.Alignment alignment;

    private DynamicLayout layout;

    /**
     * Shared by computePosition, draw and isTouched: left x, top y, width, height, then the arrow
     * shift caused by horizontal clamping.
     */
    private float[] bounds = new float[5];

    public TipBubble(
                     float width, float minWidth, float arrowGap, int cornerRadius,
                     float padding, float arrowSize, float screenMargin, int direction,
                     float textSize, int textColor) {

        this.width = width;
        this.maxWidth = width;
        this.minWidth = minWidth;
        this.arrowGap = arrowGap;
        this.cornerRadius = cornerRadius;
        this.padding = padding;
        this.arrowSize = arrowSize;
        this.screenMargin = screenMargin;
        this.alignment = Layout.Alignment.ALIGN_CENTER;
        arrowShape = new ArrowPainter();
        // Values other than 0, 1 and 2 become 3 (for example 7 gives 3), so every later switch
        // sees one of four directions.
        this.direction=normalizeDirection(direction);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
    }


    /**
     * Clamps text width plus padding on both sides into [minWidth, maxWidth]. With padding 10,
     * minWidth 80 and maxWidth 200: text 50 gives 80, text 120 gives 140, text 300 gives 200. The
     * result becomes width; the next call is capped by maxWidth again.
     */
    private void updateLayout() {
        float textWidth = measureTextWidth();
        float originWidth = textWidth + padding * 2;
        if(originWidth <= minWidth) {
            width = minWidth;
        } else {
            if(originWidth >= maxWidth) {
                width = maxWidth;
            } else{
                width = originWidth;
            }
        }

        // Text wraps at the bubble width minus padding on both sides; draw later offsets it by
        // padding so it sits inside the outline.
        layout = new DynamicLayout(text, mTextPaint, (int) (width - padding * 2), alignment, 1f, 1f, false);

    }

    /**
     * Traces the outline clockwise from the top-left corner, rounding each corner with a quadratic
     * curve and splicing the arrow into whichever side matches direction. Each arrow has a base of
     * twice arrowSize centred on its side and a tip arrowHeight(arrowSize) outside it; offsetY
     * shifts the arrow along the side so it still points at the target after the bubble was
     * clamped.
     */
    private void drawBubble(Rect rect, Canvas canvas, int offsetY, float mCornerRadius){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x80000000);
        Path path = new Path();
        path.moveTo(rect.left, rect.top + mCornerRadius);
        path.quadTo(rect.left, rect.top, rect.left + mCornerRadius, rect.left);
        if (direction == 3) {
            Point point = new Point();
            // The top side is traversed left to right, so the arrow starts arrowSize left of
            // centre: with centerX 100, arrowSize 20 and no shift the points are (80, top), tip
            // (100, top - 17) and (120, top).
            point.set(Math.round(rect.centerX() - arrowSize + offsetY), rect.top);
            arrowShape.addTopArrow(path, point.x, point.y, point.x + arrowSize, point.y - arrowHeight(arrowSize), point.x + arrowSize * 2, point.y);

        }

        path.lineTo(rect.right - mCornerRadius, rect.left);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + mCornerRadius);
        if (direction == 0) {
            Point point = new Point();
            point.set(rect.right, Math.round(rect.centerY() - arrowSize + offsetY));
            arrowShape.addRightArrow(path, point.x, point.y, point.x + arrowHeight(arrowSize), point.y + arrowSize, point.x, point.y + arrowSize * 2);
        }

        path.lineTo(rect.right, rect.bottom - mCornerRadius);
        path.quadTo(rect.right, rect.bottom, rect.right - mCornerRadius, rect.bottom);
        if (direction == 1) {
            Point point = new Point();
            // The bottom side is traversed right to left, so the arrow starts arrowSize right of
            // centre and the tip and end step leftwards.
            point.set(Math.round(rect.centerX() + arrowSize + offsetY), rect.bottom);
            arrowShape.addBottomArrow(path, point.x, point.y, point.x - arrowSize, point.y + arrowHeight(arrowSize), point.x - arrowSize * 2, point.y);
        }

        path.lineTo(rect.left + mCornerRadius, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - mCornerRadius);
        if (direction == 2) {
            Point point = new Point();
            point.set(rect.left, Math.round(rect.centerY() + arrowSize + offsetY));
            arrowShape.addLeftArrow(path, point.x, point.y, point.x - arrowHeight(arrowSize), point.y - arrowSize, point.x, point.y - arrowSize * 2);
        }

        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Height of an equilateral triangle with the given side, rounded: side 20 gives 17.32,
     * returned as 17.
     */
    public int arrowHeight(float arrowPrimaryLength) {
        return (int) Math.round((Math.sqrt(3) / 2) * arrowPrimaryLength);
    }

    /**
     * maxWidth here is the drawing area width passed in by the caller, not the field. Direction 0
     * places the bubble left of the target, 2 right of it, 3 below it and 1 above it, each leaving
     * arrowHeight plus arrowGap between bubble and target; only the horizontal position is clamped
     * to the margins.
     */
    public void computePosition(int maxWidth, Rect rect) {
        // Bubble height is the wrapped text height plus padding top and bottom; layout must
        // already exist, so setText has to run first.
        bounds[3] = layout.getHeight() + padding * 2;
        switch (direction) {
            case 0:
                bounds[0] = rect.left - arrowHeight(arrowSize) - arrowGap - width;
                bounds[1] = rect.centerY() - bounds[3] / 2;
                bounds[2] = width;

                //控制箭头及文字边界
                if (bounds[0] < screenMargin){
                    // Example with drawing width 1080, screenMargin 16 and width 200: a left of 6
                    // gives bounds[4] of -10 and a left of 16, while a left of 900 would end at
                    // 1100, past 1064, so bounds[4] becomes 36 and the left is pulled back to 864.
                    bounds[4] = bounds[0] - screenMargin;
                    bounds[0] = screenMargin;
                } else if (bounds[0] + width > maxWidth - screenMargin) {
                    bounds[4] = bounds[0] + width - (maxWidth - screenMargin);
                    bounds[0] = maxWidth - screenMargin - width;
                } else {
                    bounds[4] = 0;
                }
                break;
            case 2:
                bounds[0] = rect.right + arrowHeight(arrowSize) + arrowGap;
                bounds[1] = rect.centerY() - bounds[3] / 2;
                bounds[2] = width;

                if (bounds[0] < screenMargin){
                    bounds[4] = bounds[0] - screenMargin;
                    bounds[0] = screenMargin;
                } else if(bounds[0] + width > maxWidth - screenMargin) {
                    bounds[4] = bounds[0] + width - (maxWidth - screenMargin);
                    bounds[0] = maxWidth - screenMargin - width;
                } else {
                    bounds[4] = 0;
                }

                break;
            case 3:
                bounds[0] = rect.centerX() - width / 2;
                bounds[1] = rect.bottom + arrowHeight(arrowSize) + arrowGap;
                bounds[2] = width;
                if (bounds[0] < screenMargin){
                    bounds[4] = bounds[0] - screenMargin;
                    bounds[0] = screenMargin;
                } else if(bounds[0] + width > maxWidth - screenMargin) {
                    bounds[4] = bounds[0] + width - (maxWidth - screenMargin);
                    bounds[0] = maxWidth - screenMargin - width;
                } else {
                    bounds[4] = 0;
                }
                break;
            case 1:
                bounds[0] = rect.centerX() - width / 2;
                // The top edge sits above the target by the full bubble height, the arrow height
                // and the gap.
                bounds[1] = rect.top - layout.getHeight() - padding * 2 - arrowHeight(arrowSize) - arrowGap;
                bounds[2] = width;
                if (bounds[0] < screenMargin){
                    bounds[4] = bounds[0] - screenMargin;
                    bounds[0] = screenMargin;
                } else if(bounds[0] + width > maxWidth - screenMargin) {
                    bounds[4] = bounds[0] + width - (maxWidth - screenMargin);
                    bounds[0] = maxWidth - screenMargin - width;
                } else {
                    bounds[4] = 0;
                }
                break;
        }
    }

    public boolean hasText() {
        if(!TextUtils.isEmpty(text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing is drawn until setText has produced text and a layout. The outline is drawn in
     * coordinates local to the bounds origin, then the text is drawn shifted by padding inside it.
     */
    public void draw(Canvas canvas) {
        if (hasText()) {
            if (!TextUtils.isEmpty(text)) {
                if(layout != null){
                    canvas.save();
                    canvas.translate(bounds[0], bounds[1]);
                    Rect rect = new Rect();
                    rect.set(0, 0, (int) bounds[2], (int) bounds[3]);//气泡（不包括文字）
                    drawBubble(rect, canvas, (int)bounds[4], cornerRadius);
                    canvas.restore();

                    canvas.save();
                    canvas.translate(bounds[0]+ padding, bounds[1]+ padding);
                    layout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * For multi-line text only the line with the most characters is measured, not the one widest
     * in pixels: for "ab\nwxyz" the width of "wxyz" is returned, and on ties the first such line
     * wins.
     */
    private float measureTextWidth() {
        String str = text.toString();
        if(str.contains("\n")) {
            String[] texts = str.split("\n");
            int index = 0;
            int maxLen = 0;
            for(int i = 0, length = texts.length; i < length; i++) {
                int len = texts[i].length();
                if(len > maxLen) {
                    index = i;
                    maxLen = len;
                }
            }
            return mTextPaint.measureText(texts[index]);
        } else {
            return mTextPaint.measureText(str);
        }
    }

    /**
     * Rebuilds the span and layout only when the string content changes, so calling it every frame
     * with the same text keeps the existing layout.
     */
    public void setText(CharSequence newText) {
        if(text == null || !newText.toString().equals(text.toString())) {
            if (newText != null) {
                SpannableString spannableString = new SpannableString(newText);
                spannableString.setSpan(new ClickSpan(), 0, spannableString.length(), 0);
                text = spannableString;
                updateLayout();
            }
        }
    }

    /**
     * Clickable span with an empty click handler; it only switches off the underline and shadow a
     * link would otherwise get.
     */
    private static class ClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }

        @Override
        public void onClick(View widget) {

        }
    }

    protected int normalizeDirection(int direction) {
        switch (direction) {
            case 0:
                return 0;
            case 2:
                return 2;
            case 1:
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Hit test with inclusive edges, comparing the event's raw screen coordinates to bounds;
     * before computePosition has run, bounds are all zero, so only the point (0, 0) matches.
     */
    public boolean isTouched(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        if(x < bounds[0] || x > bounds[0] + bounds[2]) {
            return false;
        } else if(y < bounds[1] || y > bounds[1] + bounds[3]){
            return false;
        }
        return true;
    }
}
