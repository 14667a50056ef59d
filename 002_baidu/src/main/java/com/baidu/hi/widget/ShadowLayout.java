/*
 * Draws a soft shadow behind its children by filling a transparent rectangle with a shadow-layer
 * paint. The colour, blur radius, x and y offsets and a side mask come from attributes. onLayout
 * shrinks the rectangle on each masked side by the blur radius and by the offsets, then pads the
 * children by the same amounts so they sit over it.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.hi.R;

public class ShadowLayout extends RelativeLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF shadowRect = new RectF();
    private int shadowColor = 0;
    private float shadowRadius = 0.0F;
    private float shadowDx = 0.0F;
    private float shadowDy = 0.0F;
    /**
     * The default 4369 is 1 + 16 + 256 + 4096, so all four side tests in onLayout pass.
     */
    private int gravity = 4369;

    public ShadowLayout(Context context) {
        this(context, null);
    }
    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initShadow(attrs);
    }

    private void initShadow(AttributeSet attrs) {
        // The view renders in software so the shadow layer on the rectangle is drawn.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Layout views skip onDraw by default; without this call the shadow would never be drawn.
        this.setWillNotDraw(false);
        TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.shadow_layout);
        if(array != null) {
            // Attribute indices: 0 is the colour (default black), 1 the x offset, 2 the y offset,
            // 3 the blur radius and 4 the side mask.
            this.shadowColor = array.getColor(0, ContextCompat.getColor(this.getContext(), android.R.color.black));
            this.shadowRadius = array.getDimension(3, 0.0F);
            this.shadowDx = array.getDimension(1, 0.0F);
            this.shadowDy = array.getDimension(2, 0.0F);
            this.gravity = array.getInt(4, 4369);

            array.recycle();
        }

        this.mPaint.setAntiAlias(true);
        // Colour 0 is fully transparent, so only the shadow around the rectangle shows.
        this.mPaint.setColor(0);
        this.mPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(this.shadowRect, this.mPaint);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float left = 0.0F;
        float top = 0.0F;
        float right = (float)this.getWidth();
        float bottom = (float)this.getHeight();
        int paddingX = 0;
        int paddingY = 0;
        int px = 0;
        int py = 0;
        // Each side bit moves that edge of the rectangle inward by the blur radius and pads the
        // children on that side by the same amount, truncated to whole pixels.
        if((this.gravity & 1) == 1) {
            px = (int)this.shadowRadius;
            left = this.shadowRadius;
        }

        if((this.gravity & 16) == 16) {
            py = (int)this.shadowRadius;
            top = this.shadowRadius;
        }

        if((this.gravity & 256) == 256) {
            paddingX = (int)this.shadowRadius;
            right = (float)this.getWidth() - this.shadowRadius;
        }

        if((this.gravity & 4096) == 4096) {
            paddingY = (int)this.shadowRadius;
            bottom = (float)this.getHeight() - this.shadowRadius;
        }

        // Positive offsets are taken off the bottom and right so the shifted shadow stays within
        // bounds. Example: a 200 by 100 view with radius 10, dy 5 and the default mask gives the
        // rectangle (10, 10, 190, 85) and padding of left 10, top 10, right 10, bottom 15.
        if(this.shadowDy != 0.0F) {
            paddingY = paddingY + (int)this.shadowDy;
            bottom -= this.shadowDy;
        }

        if(this.shadowDx != 0.0F) {
            paddingX = paddingX + (int)this.shadowDx;
            right -= this.shadowDx;
        }

        this.shadowRect.left = left;
        this.shadowRect.top = top;
        this.shadowRect.right = right;
        this.shadowRect.bottom = bottom;
        this.setPadding(px, py, paddingX, paddingY);
    }
}
