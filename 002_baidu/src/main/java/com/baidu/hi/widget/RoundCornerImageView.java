/*
 * Clips the image to a rounded rectangle covering the whole view, rendering in a software layer.
 * The corner radius starts at 5 and can come from an unprefixed roundPx attribute in the layout
 * XML or from setRoundCorner. It is read on each onDraw, which rebuilds the clip path from the
 * current size.
 */
package com.baidu.hi.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.utils.LogUtil;

public class RoundCornerImageView extends ImageView {

    private float cornerRadius = 5f;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint;

    public RoundCornerImageView(final Context context) {
        this(context, null);
        setSoftwareLayer();
    }

    public RoundCornerImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCornerImageView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (attrs != null) {
            String roundPx = attrs.getAttributeValue(null, "roundPx");
            if (roundPx != null && roundPx.trim().length() > 0) {
                try {
                    // A value that does not parse as a float is logged and the default of 5 stays.
                    cornerRadius = Float.parseFloat(roundPx);
                } catch (NumberFormatException e) {
                    LogUtil.e("", "Exception", e);
                }
            }
        }
        setSoftwareLayer();
    }

    /**
     * 使用软件绘制层
     */
    @TargetApi(11)
    private void setSoftwareLayer() {
        // Clipping the canvas to a path is then done under software rendering rather than hardware
        // acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Direction.CCW);
            borderPaint.setAntiAlias(true);
            // The outline colour is transparent, so the stroked border adds nothing visible.
            borderPaint.setColor(getContext().getResources().getColor(android.R.color.transparent));
            borderPaint.setStyle(Style.STROKE);
            borderPaint.setStrokeWidth(2f);
            // The clip must be set before super.onDraw so the image itself is cut to the rounded
            // shape.
            canvas.clipPath(clipPath);

            super.onDraw(canvas);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        } catch (Exception e) {
            super.onDraw(canvas);
        }
    }

    /**
     * 设置cornerRadius
     *
     * @param cornerRadius float
     */
    public void setRoundCorner(final float cornerRadius) {
        // The new radius applies at the next onDraw; this method does not request a redraw.
        this.cornerRadius = cornerRadius;
    }
}
