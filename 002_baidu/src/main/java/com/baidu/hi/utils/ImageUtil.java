/*
 * Static helpers for decoding, scaling, shaping, rotating and saving bitmaps, and for launching
 * the camera, gallery, crop and photo-picker screens through intents. Most methods stand alone,
 * but some form chains. decodeRotated reads the EXIF rotation, decodes through decodeScaledBitmap,
 * then turns the result with rotateBitmap. captureCamera goes through captureWithPermission, which
 * calls openCamera only once camera permission is granted. saveImageToAlbum builds a SaveImageTask
 * and runs it on the thread pool via executeTask; the task names its output with generateFileName
 * and may write it with saveBitmapToFile. Results of launched screens return to the calling
 * activity under request codes 1 (camera via captureCamera), 3 (gallery) and 4 (crop).
 */
package com.baidu.hi.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.album.PhotoCache;
import com.baidu.hi.activities.album.PhotoFolders;
import com.baidu.hi.activities.album.PreviewImageDetailsForSend;
import com.baidu.hi.common.Constant;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageUtil {
    private static float defaultScale = 0.0F;

    /**
     * Copies the first child of the window's decor view through its drawing cache and crops it
     * from the top-left corner. The crop is the display width by the display height minus the
     * status-bar height. Any exception, such as a crop larger than the cached bitmap, is printed
     * and turns into a null result.
     */
    private static Bitmap captureScreen(Activity ctx) {
        try {
            View decor = ((ViewGroup) ctx.getWindow().getDecorView()).getChildAt(0);
            Display display = ctx.getWindowManager().getDefaultDisplay();
            int w = display.getWidth();
            int h = display.getHeight();
            decor.setDrawingCacheEnabled(true);
            Bitmap bitmap = decor.getDrawingCache();
            // Looks up the platform's status_bar_height dimen by name so its pixel size can be
            // subtracted from the crop height.
            int statusBarHeightRes = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = ctx.getResources().getDimensionPixelSize(statusBarHeightRes);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h - statusBarHeight);
            // The cache is turned off and destroyed only after the crop has been taken from the
            // cached bitmap.
            decor.setDrawingCacheEnabled(false);
            decor.destroyDrawingCache();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns PNG bytes of a small blurred screenshot, or null when captureScreen fails.
     */
    public static byte[] captureScreenBytes(Activity activity) {
        Bitmap screen = captureScreen(activity);
        if (screen != null) {
            // Shrinks each side to a tenth with integer division before blurring, e.g. a 1080x1800
            // capture becomes 108x180.
            screen = Bitmap.createScaledBitmap(screen, screen.getWidth() / 10, screen.getHeight() / 10, false);
            screen = FastBlur.blur(screen, 5, true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect here.
            screen.compress(Bitmap.CompressFormat.PNG, 100, bos);
            return bos.toByteArray();
        }
        return null;
    }

    /**
     * Recycles only a bitmap that is non-null and not yet recycled, so repeated calls on the same
     * reference are harmless.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the file with the given inSampleSize in RGB_565, using two bytes per pixel instead
     * of four. A sample size of 2 gives roughly half the width and half the height. Returns null
     * when the file is missing, cannot be opened, or decoding runs out of memory.
     */
    public static Bitmap loadSampledBitmap(String path, int sampleSize) {
        Bitmap bm = null;
        InputStream is = null;
        File file = new File(path);
        if (file.exists()) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = sampleSize;
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                is = new FileInputStream(file);
                bm = BitmapFactory.decodeStream(is, null, opts);

            } catch (FileNotFoundException e) {
                LogUtil.d("ImageUtil", e.toString());
            } catch (OutOfMemoryError e) {
                LogUtil.d("ImageUtil", e.toString());
                ToastUtil.freeMemory();
            } finally {
                // The stream is closed on every path once it was opened, including after an
                // OutOfMemoryError.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        LogUtil.d("ImageUtil", e.toString());
                    }
                }
            }
        }
        return bm;
    }

    /**
     * Writes the EXIF orientation tag matching a clockwise degree value into the file in place.
     * Only 90, 180 and 270 are written. A value of 0 returns before the file is opened; any other
     * value opens it but returns without saving. An IOException while reading or saving is printed
     * and swallowed.
     */
    public static void setExifOrientation(final String filepath, final int degree) {
        if (degree == 0) {
            return;
        }
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            switch (degree) {
                case 90:
                    orientation = ExifInterface.ORIENTATION_ROTATE_90;
                    break;
                case 180:
                    orientation = ExifInterface.ORIENTATION_ROTATE_180;
                    break;
                case 270:
                    orientation = ExifInterface.ORIENTATION_ROTATE_270;
                    break;
                default:
                    orientation = ExifInterface.ORIENTATION_UNDEFINED;
                    break;
            }

            if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                return;
            }

            exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exif.saveAttributes();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the photo folder picker for a single image of type 1; the new-task flag lets a
     * non-activity context start it.
     */
    public static void openPhotoFolders(Context context, String className) {
        Intent intent = new Intent(context, PhotoFolders.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_class_name", className);
        intent.putExtra("select_max_count", 1);
        intent.putExtra("select_image_type", 1);
        context.startActivity(intent);
    }

    /**
     * Draws a letter avatar. The background colour is picked by the last decimal digit of id, and
     * the first character of the trimmed name is drawn in white at the f_1 text size. For id 12347
     * the digit 7 selects colors[7], so topic_header_colors needs ten entries to cover every
     * digit. A name that is empty after trimming makes substring throw.
     */
    public static Bitmap createLetterAvatar(long id, String name, int width, int height) {
        String s_id = Long.toString(id);
        int last_char_idx = s_id.length() - 1;
        // The last character of a negative id is still a digit, e.g. -25 yields 5.
        int default_icon_idx = Integer.valueOf(s_id.substring(last_char_idx, s_id.length()));
        int[] colors = HiApplication.context.getResources().getIntArray(R.array.topic_header_colors);
        int textSize = HiApplication.context.getResources().getDimensionPixelOffset(R.dimen.f_1);
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(icon);
        canvas.drawColor(colors[default_icon_idx]);
        CharSequence c = name.trim().substring(0, 1);
        TextPaint paint = new TextPaint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        // StaticLayout centres the letter horizontally across the full width, and its height sizes
        // the strip bitmap below.
        StaticLayout layout = new StaticLayout(c, paint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        Bitmap textBitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.RGB_565);
        Canvas textCanvas = new Canvas(textBitmap);
        // The strip gets the same background colour, so drawing it onto the icon leaves no visible
        // edge around the letter.
        textCanvas.drawColor(colors[default_icon_idx]);
        layout.draw(textCanvas);
        // The vertical offset is computed from width, so the letter sits in the vertical middle
        // when width equals height. For example, width 100 and a 40-pixel strip give a top offset
        // of 30.
        canvas.drawBitmap(textBitmap, 0, (width - textBitmap.getHeight()) / 2, null);
        return icon;
    }

    /**
     * Returns a copy of source with corners rounded by the given radius and transparent outside
     * them; source itself is not changed. Returns null when allocation runs out of memory.
     */
    public static Bitmap toRoundedCorners(Bitmap source, float pixels) {
        try {
            // ARGB_8888 is needed because the cut corners must hold transparent pixels.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            final RectF rectF = new RectF(rect);
            final int color = 0xff424242;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The rounded rectangle serves only as a mask; its grey never shows, because only its
            // coverage matters to the SRC_IN mode set next.
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            // SRC_IN keeps source pixels only where the mask has coverage, which clears the
            // corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(source, rect, rect, paint);
            return output;
        } catch (OutOfMemoryError e) {
            LogUtil.e("ImageUtil", e.toString());
            ToastUtil.freeMemory();
            return null;
        }
    }

    /**
     * Decodes the file so that its longer side is at most maxSide and reports the resulting size.
     * Returns an empty info when the file does not exist.
     */
    public static BitmapInfo decodeBitmapInfo(String filename, int maxSide, Bitmap.Config config) {
        // Unlike a missing file, these cases yield null rather than an empty info: a name
        // StringUtils2.isNull rejects, a directory, or a maxSide of zero or less.
        BitmapInfo info = new BitmapInfo();
        if (StringUtils2.isNull(filename)) {
            return null;
        }

        File file = new File(filename);
        if (file.isDirectory()) {
            return null;
        }

        if (maxSide <= 0) {
            return null;
        }

        if (!file.exists()) {
            return info;
        }

        InputStream is, fis;
        try {
            is = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only the header is read, filling outWidth and outHeight
            // without allocating pixels. For data that cannot be decoded both come back as -1, so
            // the size check fails and the plain decode yields a null bitmap.
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            info.image_width = options.outWidth;
            info.image_height = options.outHeight;

            // A second stream is opened because the bounds pass consumed and closed the first one.
            fis = new FileInputStream(file);
            // The branch is chosen on the longer side, but the sample loop below compares area
            // against maxSide squared.
            if (Math.max(info.image_width, info.image_height) > maxSide) {
                int x = 1;
                // Increments x until the area divided by x squared is at or below maxSide squared,
                // then steps back one so the sampled area stays above the target. For 4000x3000
                // and maxSide 1000, the ratios are 3,000,000 at x=2, 1,333,333 at x=3 and 750,000
                // at x=4, so x ends at 3.
                while (info.image_width * info.image_height * (1.0 / Math.pow(x, 2)) > (maxSide * maxSide)) {
                    ++x;
                }
                if (x > 1) {
                    --x;
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = config;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inSampleSize = x;
                    info.bitmap = BitmapFactory.decodeStream(fis, null, options);
                } else {
                    // Reached when the loop never ran, e.g. a 5000x100 strip whose area of 500,000
                    // is already under 1000 squared. The file is then decoded at full size with
                    // default options, so config does not apply.
                    info.bitmap = BitmapFactory.decodeStream(fis);
                }

                if (info.bitmap != null) {
                    info.image_width = info.bitmap.getWidth();
                    info.image_height = info.bitmap.getHeight();
                    double dstWidth;
                    double dstHeight;
                    // Scales so the longer side equals maxSide while keeping the aspect ratio. A
                    // 2000x1500 sampled bitmap becomes 1000x750, and the 5000x100 strip becomes
                    // 1000x20.
                    if (info.image_height > info.image_width) {
                        dstHeight = maxSide;
                        dstWidth = dstHeight / info.image_height * info.image_width;
                    } else {
                        dstWidth = maxSide;
                        dstHeight = dstWidth / info.image_width * info.image_height;
                    }
                    Bitmap scaled = Bitmap.createScaledBitmap(info.bitmap, (int) dstWidth, (int) dstHeight, true);
                    // The sampled bitmap is recycled once the scaled copy exists, leaving only the
                    // scaled one referenced by info.
                    info.bitmap.recycle();
                    info.bitmap = scaled;
                    ToastUtil.freeMemory();
                }
            } else {
                // Images whose longer side is already within maxSide are decoded at full size with
                // default options.
                info.bitmap = BitmapFactory.decodeStream(fis);
            }
            fis.close();
        } catch (OutOfMemoryError e) {
            LogUtil.d("ImageUtil", e.toString());
            ToastUtil.freeMemory();
            return null;
        } catch (IOException e) {
            LogUtil.d("ImageUtil", e.toString());
            return null;
        }

        return info;
    }

    public static int getDefaultSampleSize() {
        return 2;
    }

    public static int getBufferSize(boolean asReader) {
        return 10240;
    }

    /**
     * Runs the task on the shared thread pool so it does not queue behind other tasks on the
     * default serial executor. An AsyncTask instance can be executed only once, so each call needs
     * a fresh task.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static void executeTask(AsyncTask<String, Integer, Integer> saveImageTask) {
        saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    /**
     * Returns a circular crop with the given radius, transparent outside the circle. A bitmap of a
     * different size is first scaled to a diameter-by-diameter square, e.g. radius 40 gives 80x80.
     * An Exception during drawing returns null.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, int radius) {
        int diameter = radius * 2;
        if (bitmap.getWidth() == diameter && bitmap.getHeight() == diameter) {
        } else {
            bitmap = Bitmap.createScaledBitmap(bitmap, diameter, diameter, true);
        }

        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawARGB(0, 0, 0, 0);

            // Since the diameter is always even, width/2 equals radius exactly, so the mask circle
            // touches all four edges.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                    bitmap.getWidth() / 2, paint);

            // SRC_IN keeps bitmap pixels only inside the circle drawn as the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;
        } catch (Exception e) {
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bmp, int dst_width, int dst_height) {
        return Bitmap.createScaledBitmap(bmp, dst_width, dst_height, true);
    }

    /**
     * Decodes the file with a sample size chosen by area against maxPixel squared, with no final
     * exact scale. Returns null for a name StringUtils2.isNull rejects, a directory, a missing
     * file, an I/O error or running out of memory.
     */
    public static Bitmap decodeScaledBitmap(String filename, int maxPixel, Bitmap.Config config) {
        if (StringUtils2.isNull(filename)) {
            return null;
        }

        File file = new File(filename);
        if (file.isDirectory()) {
            return null;
        }

        if (!file.exists()) {
            return null;
        }

        Bitmap bmap = null;
        InputStream is = null, fis;
        try {
            is = new FileInputStream(file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            int srcw = options.outWidth;
            int srch = options.outHeight;

            fis = new FileInputStream(file);
            // Here the threshold is the area itself. For 3000x2000 and maxPixel 1000, the ratios
            // are 1,500,000 at x=2 and 666,667 at x=3, so x ends at 2 and the result stays above
            // 1,000,000 pixels.
            if ((srcw * srch) > maxPixel * maxPixel) {
                int x = 1;
                while ((srcw * srch) * (1.0 / Math.pow(x, 2)) > (maxPixel * maxPixel)) {
                    ++x;
                }
                if (x > 1) {
                    --x;
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = config;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inSampleSize = x;
                    bmap = BitmapFactory.decodeStream(fis, null, options);
                } else {
                    bmap = BitmapFactory.decodeStream(fis);

                }

                ToastUtil.freeMemory();
            } else {
                bmap = BitmapFactory.decodeStream(fis);
            }
            fis.close();
        } catch (OutOfMemoryError e) {
            LogUtil.e("ImageUtil", e.toString());
            ToastUtil.freeMemory();
            return null;
        } catch (IOException e) {
            LogUtil.e("ImageUtil", e.toString());
            return null;
        }

        return bmap;
    }

    /**
     * Probes the camera by opening and releasing it, then checks the camera system feature; either
     * failure shows a toast and returns false. Without camera permission it starts a permission
     * request with no callback and returns false at once. The caller therefore has to call again
     * once permission is granted.
     */
    public static boolean isCameraAvailable(final Context context) {
        boolean ret = false;

        if (PermissionHelper.hasCameraPermission(context)) {
            Camera c = null;
            try {
                c = Camera.open();
            } catch (Exception e) {
                Toast.makeText(context, R.string.camera_cannot_open, Toast.LENGTH_LONG).show();
                return false;
            } finally {
                // The probed camera is released in finally so this check does not keep the device
                // open.
                if (c != null) {
                    try {
                        c.release();
                    } catch (Exception e) {
                        LogUtil.e("ImageUtil", "isCameraEnable.release", e);
                    }
                }
            }
            ret = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
            if (!ret) {
                Toast.makeText(context, R.string.camera_cannot_open, Toast.LENGTH_LONG).show();
            }
        } else {
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                // A non-activity context is replaced by the top activity, because the permission
                // request is built on an activity.
                activity = BaseBridgeActivity.getTopActivity();
            }
            PermissionHelper.PermissionRequest.with(activity).forCamera().callback(null).showDeniedTip(true).request();
        }

        return ret;
    }

    /**
     * Returns source itself for angle 0. Otherwise it returns a new bitmap rotated about the
     * centre and recycles source, so callers must not use source afterwards. createBitmap sizes
     * the result to the rotated bounds, e.g. 400x300 turned by 90 gives 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        if (angle == 0)
            return source;
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, ((float) w) / 2, ((float) h) / 2);
        Bitmap bmp = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        if (!source.isRecycled()) {
            source.recycle();
        }
        return bmp;
    }

    /**
     * Reads the EXIF rotation only when needExif is set and decodes in RGB_565. Returns null when
     * decodeScaledBitmap yields nothing.
     */
    public static Bitmap decodeRotated(String filename, int maxPixel, boolean needExif) {
        int rotate = 0;
        if (needExif) {
            rotate = readExifRotation(filename);
        }
        Bitmap source = decodeScaledBitmap(filename, maxPixel, Bitmap.Config.RGB_565);
        if (source != null) {
            if (rotate == 0) {
                return source;
            } else {
                return rotateBitmap(source, rotate);
            }
        }
        return null;
    }

    /**
     * Asks for camera permission and then opens the camera app to shoot into fileName under the
     * image save folder, with request code 1.
     */
    public static void captureCamera(Activity activity, String fileName) {
        captureWithPermission(activity, fileName, 1);
    }

    /**
     * Does nothing for a null activity. Otherwise it probes the camera and the camera feature like
     * isCameraAvailable, toasting and returning on either failure, before it launches the capture.
     */
    static void openCamera(Activity activity, String fileName, int requestCode) {
        if (activity == null) {
            return;
        }
        Camera c = null;
        boolean hasCamera = false;
        try {
            c = Camera.open();
            hasCamera = true;
        } catch (Exception e) {
            Toast.makeText(activity.getBaseContext(), R.string.camera_cannot_open, Toast.LENGTH_LONG).show();
            return;
        } finally {
            if (c != null) {
                try {
                    c.release();
                    c = null;
                } catch (Exception e) {
                    LogUtil.e("", "Exception", e);
                }
            }
        }

        hasCamera = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (!hasCamera) {
            Toast.makeText(activity.getBaseContext(), R.string.camera_cannot_open, Toast.LENGTH_LONG).show();
            return;
        } else {
            try {
                // The output file is addressed by a FileProvider URI whose authority is the
                // package name plus .fileprovider, which must match a provider the app declares.
                // Any exception from building the URI or starting the activity ends in a toast.
                File saveDir = new File(Constant.IMAGE_SAVE_DIR + fileName);
                Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".fileprovider", saveDir);

                Intent intent = new Intent();
                // Grants the receiving camera app read access to the content URI passed as
                // EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Toast.makeText(activity.getBaseContext(), R.string.camera_cannot_open, Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Writes bmp as PNG to filename, first creating missing parent folders or deleting an existing
     * file. A failure to open the stream is logged and ends the call without writing. A failed
     * createNewFile is only printed, since FileOutputStream creates the file itself.
     */
    static void saveBitmapToFile(Bitmap bmp, String filename) {
        File fp = new File(filename);

        if (!fp.exists()) {
            if (fp.getParentFile() != null) {
                fp.getParentFile().mkdirs();
            }
        } else {
            fp.delete();
        }

        try {
            fp.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        OutputStream stream;
        try {
            stream = new FileOutputStream(fp);
        } catch (FileNotFoundException e) {
            LogUtil.d("ImageUtil", e.toString());
            return;
        }
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        try {
            stream.flush();
            stream.close();
        } catch (IOException e) {
            LogUtil.d("ImageUtil", e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapByteCount(Bitmap bitmap) {
        // Bytes per row times rows, e.g. 100x100 in ARGB_8888 gives 400 times 100, 40,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static String getFileName() {
        // Produces a .jpg timestamp name and records it.
        return generateFileName(true, null);
    }

    /**
     * Builds a name from the current time in yyyyMMddHHmmss form plus the given extension, or .jpg
     * when it is null or empty; e.g. png gives fourteen digits then .png. Calls within the same
     * second return the same name. When record is set, the name is also stored in
     * imageFileName.txt and logged.
     */
    public static String generateFileName(boolean record, String defaultExtension) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fn = dateFormat.format(date)
                + ((defaultExtension == null || defaultExtension.length() == 0) ? ".jpg" : ("." + defaultExtension));
        if (fn.length() <= 4) {
            fn = "temp.jpg";
        } else {
            if (record) {
                FileHelper.saveToFile("imageFileName.txt", fn, HiApplication.context);
                LogUtil.i("ImageUtil", "fileName::" + fn);
            }
        }
        return fn;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Normal, flipped, transposed and
     * undefined values, a missing tag and an IOException all give 0.
     */
    public static int readExifRotation(String path) {
        try {
            ExifInterface exifReader = new ExifInterface(path);
            int exif = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int orientation = 0;
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
            return orientation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Opens the system image picker over external media; the choice comes back with request code
     * 3.
     */
    public static void pickFromGallery(Activity activity) {
        LogUtil.i("ChatAlbum", "buttonChatAlbumClick::startFilesPhoto::PHOTOZOOM:");
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(i, 3);
    }

    /**
     * Wraps the file path in a FileProvider content URI and hands it to startCrop.
     */
    public static void cropImageFile(String path, String fn, Activity activity) {
        // 处理图片
        Uri imgUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        startCrop(imgUri, fn, activity);
    }

    /**
     * Starts the crop screen for a 1:1 area with output at half the screen width, e.g. 540x540 on
     * a 1080-pixel-wide screen, with request code 4.
     */
    public static void startCrop(Uri imgUri, String fn, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(imgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width / 2);
        intent.putExtra("outputY", width / 2);
        // With return-data false, the crop result goes to the EXTRA_OUTPUT file in the crop folder
        // instead of into the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
        Uri.fromFile(new File(
        Constant.CROP_DIR + fn)));
        activity.startActivityForResult(intent, 4);
    }

    /**
     * Compresses mbitmap into path with the given format and quality after FileHelper.ensureFile
     * prepares the path. Returns true once compress returns without throwing, whatever compress
     * itself reports. Any exception is logged and gives false.
     */
    public static boolean saveBitmap(Bitmap mbitmap,String path,int quality,Bitmap.CompressFormat compressFormat){
        //新建文件
        boolean ret = false;
        OutputStream outStream = null;
        try {
            File file = new File(path);
            FileHelper.ensureFile(path);
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            mbitmap.compress(compressFormat, quality, outStream);

            ret = true;
        } catch (Exception e) {
            LogUtil.d("ImageUtil", e.toString());
            return false;
        } finally {
            // 关闭文件流
            if (outStream != null) {
                try {
                    // Flushing before close pushes what the buffered stream still holds into the
                    // file; this runs on both the success and failure paths.
                    outStream.flush();
                    outStream.close();
                } catch (IOException e) {
                    LogUtil.d("ImageUtil", e.toString());
                }
            }
        }

        return ret;
    }

    /**
     * Saves imageUrl to the album folder in the background. When a file exists at NO_MEDIA_PATH, a
     * dialog comes first. leftLogic runs a new task that also deletes that file; rightLogic runs
     * the original task, which leaves it.
     */
    public static void saveImageToAlbum(Context context, String imageUrl) {
        // A one-element array holds the task, so the anonymous callback can replace it while the
        // captured variable stays final.
        final SaveImageTask[] taskHolder = new SaveImageTask[]{new SaveImageTask(context, imageUrl, false)};
        if (FileHelper.isFileExists(Constant.NO_MEDIA_PATH)) {
            DialogManager.getInstance().showDialog(
                    HiApplication.context.getString(R.string.title_dialog_title),
                    HiApplication.context.getString(R.string.picture_saved_with_no_media),
                    HiApplication.context.getString(R.string.button_cancel),
                    HiApplication.context.getString(R.string.button_confirm),
                    new DialogManager.DialogCallback() {
                        @Override
                        public boolean leftLogic() {
                            taskHolder[0] = new SaveImageTask(context, imageUrl, true);
                            if (taskHolder[0].getStatus() != AsyncTask.Status.RUNNING) {
                                executeTask(taskHolder[0]);
                            }
                            return true;
                        }

                        @Override
                        public boolean rightLogic() {
                            if (taskHolder[0].getStatus() != AsyncTask.Status.RUNNING) {
                                executeTask(taskHolder[0]);
                            }
                            return true;
                        }
                    }
            );
        } else {
            if (taskHolder[0].getStatus() != AsyncTask.Status.RUNNING) {
                executeTask(taskHolder[0]);
            }
        }
    }

    /**
     * Copies or renders an image into the album folder off the main thread, then toasts a result
     * code on the main thread. The codes are 1 for failure, 2 for saved and 3 for a missing image;
     * other values show nothing.
     */
    static class SaveImageTask extends AsyncTask<String, Integer, Integer> {
        final Context context;
        final String imagePath;
        /**
         * When true, the file at NO_MEDIA_PATH is deleted after a successful copy.
         */
        final boolean saveToGallery;
        final boolean ready = true;

        SaveImageTask(Context c, String path, boolean staus) {
            context = c;
            imagePath = path;
            saveToGallery = staus;
        }

        protected void showSaveResult(Integer result) {

            switch (result) {
                case 2:
                    ToastUtil.showToast(R.string.picture_already_saved_to_photo);
                    break;

                case 3:
                    ToastUtil.showToast(R.string.picture_not_existed);
                    break;
                case 1:
                    ToastUtil.showToast(R.string.picture_saved_to_photo_error);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(String... sParams) {
            return saveImageInBackground(sParams);
        }

        protected Integer saveImageInBackground(String... params) {
            // Strips the head-icon prefix and keeps the text before the first dot as the key, e.g.
            // abc.png gives abc. An empty path, or one starting with a dot, gives an empty key.
            String imageName = imagePath.replace(Constant.HEAD_ICON_PATH_PREFIX, "");
            String[] fileName = imageName.split("\\.");

            File oldFile = new File(imagePath);
            // Only files that exist with a non-empty key are copied or scanned; everything else
            // falls through to the avatar fallback below.
            if (oldFile.exists() && !fileName[0].isEmpty()) {
                try {
                    // An image outside the public image folder is copied into the save folder
                    // under a timestamp name. It keeps its extension, or, when the path has none,
                    // the type FileTypeUtil reports for the file.
                    if (!imagePath.startsWith(Constant.PUBLIC_IMAGE_DIR)) {
                        String fileType = FileHelper.getFileExtension(imagePath);
                        if (fileType == null) {
                            fileType = FileTypeUtil.getFileType(oldFile);
                        }

                        String newFileName = Constant.IMAGE_SAVE_DIR
                                + ImageUtil.generateFileName(false, fileType);
                        int ret = ImageCompressor.copyFileByPath(imagePath, newFileName);
                        // Any copy result other than 1 counts as failure.
                        if (ret != 1) {
                            return 1;
                        }

                        if (saveToGallery) {
                            FileHelper.deleteFile(Constant.NO_MEDIA_PATH);
                        }
                        // The scan broadcast with a file URI asks the media scanner to add the new
                        // file to the gallery.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.parse("file://" + newFileName));
                        context.sendBroadcast(intent);

                        return 2;
                    }
                    // An image already under the public folder needs no copy, only a scan.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.parse("file://" + imagePath));
                    context.sendBroadcast(intent);
                    return 2;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return 1;
                }
            }
            String newFileName;
            Bitmap bmp = null;
            // A missing file whose key AvatarUtil recognises is rendered from that avatar
            // drawable, and an empty key uses the default online head icon. Any other missing file
            // returns 3.
            if (AvatarUtil.containsHeader(fileName[0])) {
                Integer iRes = AvatarUtil.getHeaderResId(fileName[0]);
                bmp = ((BitmapDrawable) HiApplication.context.getResources().getDrawable(iRes)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            } else {
                if (fileName[0].isEmpty()) {
                    bmp = ((BitmapDrawable) HiApplication.context.getResources().getDrawable(R.drawable.default_headicon_online)).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                } else {
                    return 3;
                }
            }
            newFileName = Constant.IMAGE_SAVE_DIR + generateFileName(false, "png");
            saveBitmapToFile(bmp, newFileName);
            // The copy is recycled after saving; the resource drawable's own bitmap is left intact.
            bmp.recycle();
            File newFile = new File(newFileName);
            // Success is judged by the new file existing, since saveBitmapToFile returns no
            // result.
            if (newFile.exists()) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.parse("file://" + newFileName));
                context.sendBroadcast(intent);
                return 2;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            showSaveResult(result);
        }
    }

    /**
     * Opens the photo folder picker with a custom-face count alongside the limit, type and caller
     * name.
     */
    public static void startPhotoPicker(Activity activity, int customFaces, int maxSelectCount, int imageType, String fromClass) {
        Intent intent = new Intent(activity, PhotoFolders.class);
        intent.putExtra("from_class_name", fromClass);
        intent.putExtra("select_custom_face_count", customFaces);
        intent.putExtra("select_max_count", maxSelectCount);
        intent.putExtra("select_image_type", imageType);
        activity.startActivity(intent);
    }

    /**
     * Same picker without the custom-face count.
     */
    public static void startPhotoPickerWithLimit(Activity activity, int maxSelectCount, int imageType, String fromClass) {
        Intent intent = new Intent(activity, PhotoFolders.class);
        intent.putExtra("from_class_name", fromClass);
        intent.putExtra("select_max_count", maxSelectCount);
        intent.putExtra("select_image_type", imageType);
        activity.startActivity(intent);
    }

    /**
     * Adds an accept list to the picker; because of the cast, support must be an ArrayList or
     * null.
     */
    public static void startPhotoPickerWithAccept(Activity activity, int maxSelectCount, int imageType, String fromClass, List<String> support) {
        Intent intent = new Intent(activity, PhotoFolders.class);
        intent.putExtra("from_class_name", fromClass);
        intent.putExtra("select_max_count", maxSelectCount);
        intent.putExtra("select_image_type", imageType);
        intent.putStringArrayListExtra("accept", (ArrayList<String>) support);
        activity.startActivity(intent);
    }

    /**
     * Fixes the image type at 3 and passes whether the original-size option is shown.
     */
    public static void startPhotoPickerWithOriginal(Activity activity, int maxSelectCount, String fromClass, boolean hasOriginalCheckBox) {
        Intent intent = new Intent(activity, PhotoFolders.class);
        intent.putExtra("from_class_name", fromClass);
        intent.putExtra("KEY_SHOW_ORIGINAL_MENU", hasOriginalCheckBox);
        intent.putExtra("select_max_count", maxSelectCount);
        intent.putExtra("select_image_type", 3);
        activity.startActivity(intent);
    }

    /**
     * Opens the camera only after permission is granted. A denial does nothing, and no denial tip
     * is shown.
     */
    public static void captureWithPermission(final Activity activity, final String path, final int requestCode) {
        PermissionHelper.PermissionRequest.with(activity)
                .forCamera()
                .callback(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int i, List<String> permissions, Object[] objects) {
                        openCamera(activity, path, requestCode);
                    }

                    @Override
                    public void onPermissionDenied(int i, List<String> list, Object[] objects, boolean[] booleans) {

                    }
                })
                .showDeniedTip(false)
                .request();
    }

    /**
     * Opens the send preview for one local file, already marked checked. The photo array is put in
     * PhotoCache under an id taken from the intent's hash code, and only that id travels in the
     * extras for the preview to look up.
     */
    public static void startPreviewForSend(Activity context, String path, String from, int requestCode) {
        Photo[] photos = new Photo[1];
        photos[0] = new Photo();
        photos[0].photoPath = path;
        photos[0].isChecked = true;
        photos[0].isLocalFile = true;
        Intent intent = new Intent(context, PreviewImageDetailsForSend.class);
        int id = intent.hashCode();
        PhotoCache.putPhotos(id, photos);
        intent.putExtra("key_images_array_id", id);
        intent.putExtra("key_images_isfullimage", false);
        intent.putExtra("from_class_name", from);
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * Declares no members; it carries only a type parameter.
     */
    public abstract static class Callback<T> {}
}
