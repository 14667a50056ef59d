/*
 * Static front over ImageUtil in which nearly every method just forwards, and many are aliases of
 * one call. For example, the whole decode-by-sample-size family reaches loadSampledBitmap, so what
 * happens on a null path or a failed decode is whatever ImageUtil does. Only
 * toRoundBitmap(Bitmap), addToGallery and the fragment settings hold logic here. The methods are
 * grouped as decoding, changing, saving, and camera, picker and crop.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * Bitmaps for the screens: decoding, turning, rounding, saving to the gallery, the camera, the
 * photo picker and cropping, and the fragment sizes of image transfers. The work is ImageUtil's.
 */
public class BitmapUtil {
    /** An image goes in fragments of this size; an original (type 2) in larger ones. */
    private static final int FRAGMENT_SIZE = 32 * 1024;
    /**
     * Sizes are in bytes: 32 * 1024 = 32768 for ordinary images and 64 * 1024 = 65536 for
     * originals.
     */
    private static final int FRAGMENT_SIZE_ORIGINAL = 64 * 1024;
    /** After this many failed whole sends an original image is sent in fragments. */
    private static final int FRAGMENT_RETRY_THRESHOLD = 2;

    public static int getFragmentSize(boolean original) {
        // true picks 65536 and false picks 32768; there is no other size.
        return original ? FRAGMENT_SIZE_ORIGINAL : FRAGMENT_SIZE;
    }

    public static int getFragmentRetryThreshold() {
        // Always 2; counting the failed sends is left to the caller.
        return FRAGMENT_RETRY_THRESHOLD;
    }

    // ---- decoding ----

    public static Bitmap loadSampledBitmap(String path, int sampleSize) {
        return ImageUtil.loadSampledBitmap(path, sampleSize);
    }

    public static Bitmap decodeBitmap(String path) {
        // Fixes the sample size at 1, so this is the same call as decodeBitmap(path, 1).
        return ImageUtil.loadSampledBitmap(path, 1);
    }

    public static Bitmap decodeBitmap(String path, int sampleSize) {
        // This method, decodeFile(path, sampleSize), decodeSampledFile, decodeWithSampleSize and
        // loadBitmap all pass the same two arguments to ImageUtil.loadSampledBitmap. To change
        // their behavior, change ImageUtil or every one of them.
        return ImageUtil.loadSampledBitmap(path, sampleSize);
    }

    public static Bitmap decodeFile(String path, int sampleSize) {
        return ImageUtil.loadSampledBitmap(path, sampleSize);
    }

    /** Decoded to at most maxSide pixels on a side. */
    public static Bitmap decodeFile(String path, int maxSide, Bitmap.Config config) {
        // Here the int is a side limit and not a sample size. The Config overload is picked by the
        // third argument's type.
        return ImageUtil.decodeScaledBitmap(path, maxSide, config);
    }

    public static Bitmap decodeSampledFile(String path, int sampleSize) {
        return ImageUtil.loadSampledBitmap(path, sampleSize);
    }

    public static Bitmap decodeWithSampleSize(String path, int sampleSize) {
        return ImageUtil.loadSampledBitmap(path, sampleSize);
    }

    public static Bitmap loadBitmap(String path, int sampleSize) {
        return ImageUtil.loadSampledBitmap(path, sampleSize);
    }

    public static Bitmap decodeScaledBitmap(String path, int maxSide, Bitmap.Config config) {
        // The same call as decodeFile(path, maxSide, config).
        return ImageUtil.decodeScaledBitmap(path, maxSide, config);
    }

    /** Decoded to at most maxSide, turned upright by its EXIF data when needExif is set. */
    public static Bitmap decodeScaledBitmap(String path, int maxSide, boolean needExif) {
        // The boolean overload goes to decodeRotated instead of decodeScaledBitmap; which one runs
        // depends only on the type of the third argument.
        return ImageUtil.decodeRotated(path, maxSide, needExif);
    }

    public static int readPictureDegree(String path) {
        // The degrees read by ImageUtil from the file's EXIF data, suited to pass to rotateBitmap.
        return ImageUtil.readExifRotation(path);
    }

    // ---- changing ----

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        return ImageUtil.rotateBitmap(bitmap, degree);
    }

    public static Bitmap rotate(Bitmap bitmap, int degree) {
        // An alias of rotateBitmap.
        return ImageUtil.rotateBitmap(bitmap, degree);
    }

    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        // Rounds only the corners by radius; toRoundBitmap below cuts a circle instead.
        return ImageUtil.toRoundedCorners(bitmap, radius);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
        return ImageUtil.toCircleBitmap(bitmap, radius);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // The radius is half the shorter side, so 200x120 gives 60. A null bitmap throws here,
        // before ImageUtil is reached.
        return ImageUtil.toCircleBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
    }

    public static Bitmap createNameAvatar(long id, String name, int width, int height) {
        return ImageUtil.createLetterAvatar(id, name, width, height);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        ImageUtil.recycleBitmap(bitmap);
    }

    // ---- saving ----

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        // Returns ImageUtil's answer as to whether the bitmap was written.
        return ImageUtil.saveBitmap(bitmap, path, quality, format);
    }

    public static void saveToAlbum(Context context, String path) {
        ImageUtil.saveImageToAlbum(context, path);
    }

    public static void saveToGallery(Context context, String path) {
        // saveToAlbum, saveToGallery and saveImage are the same call to saveImageToAlbum.
        ImageUtil.saveImageToAlbum(context, path);
    }

    public static void saveImage(Context context, String path) {
        ImageUtil.saveImageToAlbum(context, path);
    }

    /** Lets the gallery know of a picture already on the device. */
    public static void addToGallery(Context context, String path) {
        // With a null context or path nothing is sent. Otherwise the media scanner is asked to
        // scan that file's Uri, and the file is not copied.
        if (context != null && path != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }

    /** The screen as PNG bytes, for the next screen's backdrop. */
    public static byte[] getScreenshot(Activity activity) {
        return ImageUtil.captureScreenBytes(activity);
    }

    public static byte[] getScreenshotBytes(Activity activity) {
        // The same call as getScreenshot.
        return ImageUtil.captureScreenBytes(activity);
    }

    public static String getFileName() {
        return ImageUtil.getFileName();
    }

    // ---- camera, picker, crop ----

    public static boolean canOpenCamera(Context context) {
        return ImageUtil.isCameraAvailable(context);
    }

    public static void takePhoto(Activity activity, String fileName) {
        ImageUtil.captureCamera(activity, fileName);
    }

    public static void takePicture(Activity activity, String path, int requestCode) {
        // Unlike takePhoto, this passes a full path and a request code, and it goes through
        // captureWithPermission.
        ImageUtil.captureWithPermission(activity, path, requestCode);
    }

    public static void pickPhoto(Activity activity) {
        ImageUtil.pickFromGallery(activity);
    }

    public static void openPhotoPicker(Activity activity, int customFaces, int maxSelectCount, int imageType,
                                       String fromClass) {
        // Unlike pickPictures, this passes customFaces and imageType but has no flag for
        // originals.
        ImageUtil.startPhotoPicker(activity, customFaces, maxSelectCount, imageType, fromClass);
    }

    public static void pickPictures(Activity activity, int maxSelectCount, String fromClass, boolean needOriginal) {
        ImageUtil.startPhotoPickerWithOriginal(activity, maxSelectCount, fromClass, needOriginal);
    }

    /** Shows the picture at path for sending, as the picker's preview does. */
    public static void openPhoto(Activity activity, String path, String fromClass, int requestCode) {
        ImageUtil.startPreviewForSend(activity, path, fromClass, requestCode);
    }

    public static void cropImage(String path, String fileName, Activity activity) {
        // Crops from a file path; cropImageUri does the same from a Uri through startCrop.
        ImageUtil.cropImageFile(path, fileName, activity);
    }

    public static void cropImageUri(Uri uri, String fileName, Activity activity) {
        ImageUtil.startCrop(uri, fileName, activity);
    }
}
