/*
 * Loads a drawable resource. On API 21 and later it uses Resources.getDrawable with no theme.
 * Otherwise it decodes the raw resource stream into an ARGB_8888 BitmapDrawable. An IOException or
 * OutOfMemoryError yields null instead of propagating.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtil {

    public static Drawable getDrawable(Context context, int resId) {
        try {
            // Android5.0以上版本调用的方法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getResources().getDrawable(resId, null);
            }
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Purgeable, shareable decoding lets older systems free the bitmap's pixel memory when
            // memory runs short.
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            // 获取资源图片
            InputStream is = context.getResources().openRawResource(resId);
            Bitmap m = BitmapFactory.decodeStream(is, null, opt);

            is.close();
            return new BitmapDrawable(context.getResources(), m);
        } catch (IOException | OutOfMemoryError ignore) {
            return null;
        }
    }
}
