/*
 * Paints its background in onDraw as one path, a rounded rectangle plus a triangle, and
 * FrameLayout then lays out and draws the children on top. setArrowDirection records the side and
 * reserves arrowHeight of padding there. onDraw shrinks the rectangle by the same amount, so the
 * triangle fills that gap. setArrowTo, which BubblePopupWindow calls with the anchor's middle,
 * picks where along the side the tip sits, clamped clear of the corners.
 */
package com.baidu.hi.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame drawn as a speech bubble: a rounded box with a small arrow on one side, pointing at a
 * spot along that side (the middle unless the popup sets it). The arrow's room is kept as padding,
 * so the content never lies under it.
 */
public class BubbleFrameLayout extends FrameLayout implements BubbleStyle {

    /**
     * paint, path and box are reused on every draw instead of being allocated inside onDraw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF box = new RectF();
    private final float arrowHeight;
    private final float arrowWidth;
    private final float cornerRadius;
    private ArrowDirection arrowDirection = ArrowDirection.None;
    /** Where along its side the arrow points, in this view's coordinates; -1 is the middle. */
    private float arrowTo = -1f;

    public BubbleFrameLayout(Context context) {
        this(context, null);
    }

    public BubbleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and turned into pixels: at density 3 the arrow is 18 px high and
        // 36 px wide, and the corners are 12 px.
        float density = getResources().getDisplayMetrics().density;
        arrowHeight = 6 * density;
        arrowWidth = 12 * density;
        cornerRadius = 4 * density;
        paint.setColor(Color.parseColor("#E6333333"));
        // A FrameLayout skips onDraw by default when it has no background; without this call the
        // bubble would not be painted.
        setWillNotDraw(false);
    }

    @Override
    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction == null ? ArrowDirection.None : direction;
        int a = (int) arrowHeight;
        // All four paddings are overwritten, so padding set elsewhere is lost. The arrow side gets
        // arrowHeight truncated to int, and the others get 0.
        setPadding(arrowDirection == ArrowDirection.Left ? a : 0, arrowDirection == ArrowDirection.Up ? a : 0,
                arrowDirection == ArrowDirection.Right ? a : 0, arrowDirection == ArrowDirection.Down ? a : 0);
        invalidate();
    }

    @Override
    public ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    /** Points the arrow at this spot along its side (x for up and down, y for left and right). */
    public void setArrowTo(float position) {
        arrowTo = position;
        invalidate();
    }

    public float getArrowTo() {
        return arrowTo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        box.set(arrowDirection == ArrowDirection.Left ? arrowHeight : 0,
                arrowDirection == ArrowDirection.Up ? arrowHeight : 0,
                w - (arrowDirection == ArrowDirection.Right ? arrowHeight : 0),
                h - (arrowDirection == ArrowDirection.Down ? arrowHeight : 0));
        path.reset();
        path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        boolean vertical = arrowDirection == ArrowDirection.Up || arrowDirection == ArrowDirection.Down;
        // Any negative arrowTo, not just -1, falls back to the middle of the side: the width for
        // Up and Down, the height otherwise.
        float along = arrowTo >= 0 ? arrowTo : (vertical ? w : h) / 2f;
        float half = arrowWidth / 2f;
        // Keeps the arrow's base off the rounded corners. With width 100, corner 12 and half 18,
        // the tip stays within 30..70, so an arrowTo of 10 draws at 30. A side shorter than twice
        // corner plus half pins the tip at the lower bound.
        along = Math.max(cornerRadius + half, Math.min(along, (vertical ? w : h) - cornerRadius - half));
        switch (arrowDirection) {
            case Up:
                path.moveTo(along - half, box.top);
                path.lineTo(along, 0);
                path.lineTo(along + half, box.top);
                break;
            case Down:
                path.moveTo(along - half, box.bottom);
                path.lineTo(along, h);
                path.lineTo(along + half, box.bottom);
                break;
            case Left:
                path.moveTo(box.left, along - half);
                path.lineTo(0, along);
                path.lineTo(box.left, along + half);
                break;
            case Right:
                path.moveTo(box.right, along - half);
                path.lineTo(w, along);
                path.lineTo(box.right, along + half);
                break;
            default:
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        // Children are drawn after onDraw, so the bubble stays beneath the content.
        super.onDraw(canvas);
    }
}
