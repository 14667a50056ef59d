/*
 * ImageView that owns one snapshot bitmap and a ready flag. setBitmap fills the item and marks it
 * ready; reset empties it for reuse.
 */
package com.baidu.browser.sailor.feature.webViewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One page of the swipe between pages: the picture of a page. It is ready once its picture was
 * made, or once making it failed (no picture).
 */
class SnapshotItem extends ImageView {

    private Bitmap bitmap;
    private boolean ready;

    SnapshotItem(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_START);
    }

    /** The picture is made (null when it could not be). */
    void setBitmap(Bitmap bmp) {
        // The old bitmap is recycled only after the view shows the new one, and never when the
        // same bitmap is set again.
        Bitmap old = bitmap;
        bitmap = bmp;
        ready = true;
        setImageBitmap(bmp);
        if (old != null && old != bmp) {
            old.recycle();
        }
    }

    boolean isReady() {
        return ready;
    }

    /** Empties the item for a new swipe; recycle frees its picture. */
    void reset(boolean recycle) {
        // The view drops the image before the bitmap can be recycled, so a recycled bitmap is not
        // left attached to it.
        setImageBitmap(null);
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        ready = false;
    }
}
