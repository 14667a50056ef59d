/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose decoder is a native
 * library with no build for this JVM. It decodes with Android's own Movie (the animation) and
 * BitmapFactory (the first frame, used when Movie can't play the file), and plays by redrawing
 * itself while started.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {

    /** Time between frames while playing, in milliseconds. */
    private static final long FRAME_DELAY = 16L;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Movie movie;
    private Bitmap firstFrame;
    private boolean running;
    private boolean recycled;
    private long startTime;

    public GifDrawable(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    public GifDrawable(Resources res, int id) throws IOException {
        this(res.openRawResource(id));
    }

    public GifDrawable(InputStream stream) throws IOException {
        // Any stream is read in full here, while the library's InputStream constructor throws
        // IllegalArgumentException when the stream does not support mark.
        byte[] data = readAll(stream);
        try {
            movie = Movie.decodeByteArray(data, 0, data.length);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            movie = null;
        }
        if (movie != null && (movie.width() <= 0 || movie.height() <= 0)) {
            movie = null;
        }
        firstFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (movie == null && firstFrame == null) {
            throw new IOException("not an image");
        }
        running = movie != null && movie.duration() > 0;
        startTime = SystemClock.uptimeMillis();
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (movie != null) {
            return movie.width();
        }
        return firstFrame != null && !recycled ? firstFrame.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        if (movie != null) {
            return movie.height();
        }
        return firstFrame != null && !recycled ? firstFrame.getHeight() : -1;
    }

    /** Length of one loop in milliseconds; 0 for a still image. */
    public int getDuration() {
        return movie != null ? movie.duration() : 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled) {
            return;
        }
        Rect bounds = getBounds();
        if (movie != null && movie.duration() > 0) {
            // The elapsed time is taken modulo the duration, so playback loops forever, while the
            // library's GifDrawable stops after the loop count stored in the GIF.
            int time = (int) ((SystemClock.uptimeMillis() - startTime) % movie.duration());
            movie.setTime(time);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            if (bounds.width() > 0 && bounds.height() > 0) {
                canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
            }
            movie.draw(canvas, 0, 0, paint);
            canvas.restore();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        } else if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, bounds, paint);
        }
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (recycled || running) {
            return;
        }
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Frees the frames; the drawable draws nothing afterwards. */
    public void recycle() {
        stop();
        recycled = true;
        movie = null;
        if (firstFrame != null) {
            firstFrame.recycle();
            firstFrame = null;
        }
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
