/*
 * Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif): an image view that
 * plays an animated GIF resource through the GifDrawable stand-in, and shows any other image as
 * the framework's ImageView does.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

public class GifImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // Only android:src is read here, while the library's view also loads a GIF given as
            // android:background.
            int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
            if (src != 0) {
                setImageResource(src);
            }
        }
    }

    @Override
    public void setImageResource(int resId) {
        try {
            GifDrawable gif = new GifDrawable(getResources(), resId);
            if (gif.getDuration() > 0) {
                setImageDrawable(gif);
                return;
            }
            gif.recycle();
        } catch (IOException | RuntimeException e) {
            // Not a GIF (or not a raw image at all, like a vector or a shape): shown as usual.
        }
        super.setImageResource(resId);
    }
}
