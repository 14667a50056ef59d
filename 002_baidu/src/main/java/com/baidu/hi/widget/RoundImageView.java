/*
 * Draws the image's bitmap as a circle centred in the view, inside a ring of the border colour.
 * Each onDraw copies the bitmap and computes a radius from the smaller side less the border width.
 * makeRoundBitmap then scales the copy to a square of twice that radius and cuts it to a circle
 * through a mask. The ring is a filled circle drawn first, with the picture on top; with the
 * greyscale flag the mask is translucent, so the picture comes out faded.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baidu.hi.R;

/**
 * 圆形imageview
 *
 */
public class RoundImageView extends ImageView {

    private int borderWidth = 0;
    private int mBorderColor = Color.WHITE;
    private boolean greyscale = false;
    private final Paint paint = new Paint();

    private final Context mContext;

    public RoundImageView(final Context context) {
        super(context);

        this.mContext = context;
    }

    public RoundImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        setCustomAttributes(attrs);
    }

    public RoundImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;

        setCustomAttributes(attrs);
    }

    /**
     * Returns a new bitmap. The input is used directly as the source only when it is already
     * exactly 2 times radius on each side; otherwise a scaled copy is made.
     */
    private static Bitmap makeRoundBitmap(final Bitmap bitmap, final int radius, final boolean alphaMask) {
        // 若位图过大可能导致oom
        int radiusMuti2 = radius * 2;
        Bitmap newBitmap = null;
        if (bitmap.getWidth() == radiusMuti2
                && bitmap.getHeight() == radiusMuti2) {
            newBitmap = bitmap;
        } else {
            newBitmap = Bitmap.createScaledBitmap(bitmap, radiusMuti2,
                    radiusMuti2, true);
        }

        Bitmap mask = Bitmap.createBitmap(newBitmap.getWidth(),
                newBitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // This branch fills the mask with a circle at alpha 65 of 255, so the SRC_IN step below
        // keeps the picture at about a quarter of its opacity.
        if (alphaMask) {
            Bitmap srcMask = Bitmap.createBitmap(newBitmap.getWidth(),
                    newBitmap.getHeight(), Config.ALPHA_8);

            Canvas cs = new Canvas(srcMask);

            Paint ps = new Paint();
            Path path = new Path();

            path.addCircle(newBitmap.getWidth() / 2, newBitmap.getHeight() / 2,
                    radius, Path.Direction.CCW);
            ps.setAntiAlias(true);
            ps.setAlpha(65);
            cs.drawPath(path, ps);
            canvas.drawBitmap(srcMask, rect, rect, paint);
        }

        canvas.drawARGB(0x0, 0x0, 0x0, 0x0);

        if (!alphaMask) {
            // With an opaque paint, this circle marks where the picture stays fully visible;
            // everything outside it stays transparent.
            canvas.drawCircle(newBitmap.getWidth() / 2,
                    newBitmap.getHeight() / 2, newBitmap.getWidth() / 2, paint);
        }

        // SRC_IN keeps each source pixel only where the mask already has alpha, scaled by that
        // alpha, which cuts the picture to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(newBitmap, rect, rect, paint);

        return mask;
    }

    private void setCustomAttributes(final AttributeSet attrs) {
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.roundimageview);

        // Styleable index 0 is the border width in pixels (default 0) and index 1 is the border
        // colour (default white).
        borderWidth = a.getDimensionPixelSize(0, 0);
        mBorderColor = a.getColor(1, mBorderColor);

        a.recycle();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        Drawable drawable = this.getDrawable();

        // Nothing is drawn when there is no image or before the view has a size.
        if ((drawable == null) || (getWidth() == 0) || (getHeight() == 0)) {
            return;
        }

        measure(0, 0);

        // Any drawable that is not a BitmapDrawable, such as a NinePatchDrawable, is skipped,
        // because the cast below needs a BitmapDrawable.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap b = ((BitmapDrawable) drawable).getBitmap();

        if (b == null) {
            return;
        }

        Bitmap bitmap = null;

        try {
            // The copy gives a mutable ARGB_8888 bitmap; if memory runs out, the view draws
            // nothing this frame.
            bitmap = b.copy(Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            return;
        }

        int w = getWidth();
        int h = getHeight();

        // Example: a 100 by 80 view with a 4 px border gives radius 40 - 4 = 36. That yields a 72
        // px circle drawn at (14, 4) and a ring of radius 40 around the centre (50, 40).
        int radius = (w < h) ? (w / 2) : (h / 2);

        radius -= borderWidth;

        Bitmap scaled = makeRoundBitmap(bitmap, radius, this.greyscale);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(mBorderColor);
        // The ring is a full filled circle; only the border-wide rim beyond the picture stays
        // visible.
        canvas.drawCircle(w / 2, h / 2, radius + borderWidth, paint);
        canvas.drawBitmap(scaled, (w / 2) - radius, (h / 2) - radius, null);
    }

    public void setToGreyscale(final boolean greyscale) {
        // The flag is read at the next onDraw; no redraw is requested here.
        this.greyscale = greyscale;
    }
}
