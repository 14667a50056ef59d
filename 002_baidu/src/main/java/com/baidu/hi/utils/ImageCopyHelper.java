/*
 * Copies message text or an image path to the legacy text clipboard, sorts image paths into type
 * codes, and runs three background jobs on recent or chosen photos. copyLatestPhoto finds the
 * newest photo off the main thread and puts its path on the clipboard. showLatestPhotoPopup
 * compresses the newest photo to WebP and posts a PopupImageEvent with the thumbnail.
 * sendImageFile takes a code from getImageFileType, builds a thumbnail in the background, then
 * shows a send/cancel dialog whose buttons send the image and free the bitmap. Each public task
 * method builds a new AsyncTask and runs it on AsyncTask.THREAD_POOL_EXECUTOR, so background work
 * runs in doInBackground and dialogs or events come from onPostExecute on the main thread.
 */
package com.baidu.hi.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.event.PopupImageEvent;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.qr.R;

import java.io.File;
import java.util.Locale;

/**
 * 关于图片Copy的辅助类
 */
public class ImageCopyHelper {
    /**
     * Volatile is needed for the double-checked lock below, so a thread that sees a non-null value
     * also sees a fully built object.
     */
    private static volatile ImageCopyHelper instance;
    private ImageCopyHelper() {}
    public static ImageCopyHelper getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (instance == null) {
            synchronized (ImageCopyHelper.class) {
                if (instance == null) {
                    instance = new ImageCopyHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 复制文本到剪切板
     * @param context 上下文
     * @param messageBody 消息内容
     * @return 是否已复制
     */
    public static boolean copyText(Context context, String messageBody) {
        boolean result = false;
        // A null or empty body skips the clipboard and returns false.
        boolean isParseMsg = true && !TextUtils.isEmpty(messageBody);
        if (isParseMsg) {
            // The stored body is message XML, so it is turned into plain text first; then each
            // match of Digest.WHITESPACE_PATTERN becomes a single space.
            String plainMsg = MessageXmlUtil.toPlainText(messageBody);
            plainMsg = Digest.WHITESPACE_PATTERN.matcher(plainMsg).replaceAll(" ");
            ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
            // This is android.text.ClipboardManager, the text-only clipboard API, and setText
            // replaces whatever was on the clipboard.
            cmb.setText(plainMsg);
            result = true;
        }
        return result;
    }

    /**
     * 复制图片Path到剪切板
     * @param context 上下文
     * @param filePath 图片路径
     * @return 是否已复制
     */
    public static boolean copyImagePath(Context context, String filePath) {
        // A null context or a null or empty path returns false and leaves the clipboard unchanged.
        if (context == null || filePath == null || filePath.length() == 0) {
            return false;
        }
        // Once past the guard the result is always true; the path is copied as given, and the file
        // is not checked.
        boolean result = true;
        LogUtil.I("COPYIMAGE", "Set Image Path Into clipboard: " + filePath);
        ClipboardManager cmb = (ClipboardManager) context.
                getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(filePath);
        return result;
    }

    /**
     * executeOnExecutor exists only from API 11, which the TargetApi annotation marks for lint;
     * THREAD_POOL_EXECUTOR lets this task run in parallel with others rather than behind them on
     * the default serial executor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executePhotoTask(AsyncTask<String, Integer, Photo> task){
        // The empty argument array is all doInBackground gets; each task carries its inputs in
        // constructor fields.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // Be careful here: when you execute a task you have to ensure
        // that only ONE instance of the task is running at any given time.
    }

    /**
     * Same executor choice as executePhotoTask, typed for tasks that yield a CompressResult.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executePopupTask(AsyncTask<String, Integer, CompressResult> task){
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // Be careful here: when you execute a task you have to ensure
        // that only ONE instance of the task is running at any given time.
    }

    /**
     * Same as executePopupTask; sendImageFile uses this one for SendImageTask.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeSendTask(AsyncTask<String, Integer, CompressResult> task){
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // Be careful here: when you execute a task you have to ensure
        // that only ONE instance of the task is running at any given time.
    }

    /**
     * 获取图片的类型
     * @param fileName 文件路径
     * @param len 文件路径长度
     * @return 图片类型
     */
    public int getImageFileType(String fileName, int len) {
        // Returns one of the four PHOTOTYPE codes; anything that fails a check on the way stays
        // PHOTOTYPE_NORMAL (0).
        int result = PHOTOTYPE_NORMAL;
        boolean isValidPath = false;
        // len comes from the caller and is only compared with the storage path length; a value no
        // larger than storagePathLength returns 0 without reading fileName.
        if(len > MediaLibrary.getInstance().storagePathLength){
            // Lowercasing makes the extension checks below case-insensitive, so "IMG.JPG" matches
            // ".jpg".
            fileName = fileName.toLowerCase(Locale.getDefault());
            isValidPath = (fileName != null && fileName.length() > 0 &&
                    fileName.startsWith(MediaLibrary.getInstance().storagePath));
            if(isValidPath){
                // Only .jpg, .jpeg, .png and .gif pass; any other extension returns 0 even if the
                // file exists.
                if(    fileName.endsWith(".jpg") ||
                        fileName.endsWith(".jpeg")||
                        fileName.endsWith(".png") || fileName.endsWith(".gif")){
                    // HI_IMAGE_PATH is lowercased too, so the prefix test compares lowercase with
                    // lowercase.
                    if (fileName.startsWith(String.valueOf(Constant.HI_IMAGE_PATH).toLowerCase(Locale.getDefault()))){
                        File imageFile = new File(fileName);
                        // new File never yields null, so existence alone picks between HI_VALID
                        // (3) and HI_INVALID (2).
                        if(imageFile != null && imageFile.exists()){
                            result = PHOTOTYPE_HI_VALID;
                            LogUtil.I("COPYIMAGE", "Hi ImageFile exists : " + fileName);
                        } else {
                            result = PHOTOTYPE_HI_INVALID;
                            LogUtil.I("COPYIMAGE", "Hi ImageFile does not exists : " + fileName);
                        }
                    } else {
                        // Outside HI_IMAGE_PATH a missing file does not get its own code and stays
                        // 0, which SendImageTask treats as nothing to send.
                        File imageFile = new File(fileName);
                        if(imageFile != null && imageFile.exists()){
                            result = PHOTOTYPE_NORMAL_VALID;
                            LogUtil.I("COPYIMAGE", "ImageFile exists : " + imageFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Codes shared by getImageFileType and SendImageTask: 0 unusable, 1 an existing image outside
     * HI_IMAGE_PATH, 2 and 3 a missing or existing file under HI_IMAGE_PATH.
     */
    private static final int PHOTOTYPE_NORMAL = 0;
    private static final int PHOTOTYPE_NORMAL_VALID = 1;
    private static final int PHOTOTYPE_HI_INVALID = 2;
    private static final int PHOTOTYPE_HI_VALID = 3;

    /**
     * 发送一张图片
     * @param isStranger 是否为陌生人
     * @param filePath 文件路径
     * @param photoType 文件类型
     */
    public void sendImageFile(final boolean isStranger, final String filePath, final int photoType) {
        // photoType should come from getImageFileType; SendImageTask returns no result for 0 or
        // for any other value.
        SendImageTask task = new SendImageTask(isStranger, filePath, photoType);
        if(task.getStatus() != AsyncTask.Status.RUNNING){
            executeSendTask(task);
        }
    }

    /**
     * Copy最近的一张照片到剪切板
     * @param context 上下文
     */
    public void copyLatestPhoto(Context context) {
        // The context is kept by the task and used both to query recent photos and to reach the
        // clipboard.
        CopyLatestPhotoTask task = new CopyLatestPhotoTask(context);
        if(task.getStatus() != AsyncTask.Status.RUNNING){
            executePhotoTask(task);
        }
    }

    /**
     * 显示最近的一张照片悬浮层
     * @param context 上下文
     */
    public void showLatestPhotoPopup(Context context) {
        // The result reaches the screen only as a PopupImageEvent posted through HiApplication.
        PopupLatestImageTask task = new PopupLatestImageTask(context);
        if(task.getStatus() != AsyncTask.Status.RUNNING){
            executePopupTask(task);
        }
    }

    /**
     * Holds the send inputs. doInBackground sets cachePath, and for files under HI_IMAGE_PATH it
     * cuts filePath down to a bare file name. The dialog callbacks read those changed fields
     * later, after onPostExecute.
     */
    private class SendImageTask extends AsyncTask<String, Integer, CompressResult> {
        final boolean isStranger;
        String filePath;
        String cachePath;
        private final int type;
        SendImageTask(final boolean isStranger, final String filePath, final int type) {
            super();
            this.filePath = filePath;
            this.type = type;
            this.isStranger = isStranger;
        }

        /**
         * True only for a non-null, non-empty path; otherwise doInBackground returns null and
         * nothing is shown.
         */
        private boolean hasFilePath() {
            boolean result = false;
            if (filePath != null && filePath.length() > 0) {
                result = true;
            }
            return result;
        }

        protected void showThumbnail(final CompressResult result) {
            if(result == null){
                return;
            }
            // 1: 取得缩略图成功, 2: 重新加载的缩略图
            if (result.result == 1 || result.result == 2) {
                // type, not the result code, picks the dialog, so a code 2 or 3 always uses the
                // second branch whatever result.result is.
                switch (type) {
                    case PHOTOTYPE_NORMAL_VALID:{
                        // A normal image whose compression produced no bitmap, or a recycled one,
                        // shows no dialog.
                        if(result.bitmap == null || result.bitmap.isRecycled()){
                            return ;
                        }
                        LogUtil.I("COPYIMAGE", "ImageFile get thumbnail : " + cachePath);
                        DialogManager.getInstance().showImageConfirmDialog(
                                result.bitmap, HiApplication.context.getString(R.string.button_cancel),
                                HiApplication.context.getString(R.string.send),
                                new DialogManager.DialogCallback() {
                                    @Override
                                    public boolean leftLogic() {
                                        LogUtil.I("COPYIMAGE", "ImageFile send cancel: " + cachePath);
                                        // On cancel the WebP copy at cachePath is deleted and the
                                        // bitmap recycled, since this dialog is the bitmap's only
                                        // user here.
                                        new File(cachePath).delete();
                                        ImageCompressor.recycleBitmap(result.bitmap);
                                        return true;
                                    }

                                    @Override
                                    public boolean rightLogic() {
                                        LogUtil.I("COPYIMAGE", "ImageFile send success: " + cachePath);
                                        // On send the cached WebP is also deleted; sendPhotos gets
                                        // the original filePath, not the compressed copy.
                                        new File(cachePath).delete();
                                        ImageCompressor.recycleBitmap(result.bitmap);
                                        // For a stranger nothing is sent; only a toast is shown,
                                        // in this branch and the one below.
                                        if (isStranger) {
                                            ToastUtil.showToast(R.string.chat_strangefriend_tip_pic);
                                        } else {
                                            // sendPhotos takes an array, so the single image is
                                            // wrapped in a one-element array with isChecked set.
                                            Photo[] photos = new Photo[1];
                                            photos[0] = new Photo();
                                            photos[0].photoPath = filePath;
                                            photos[0].isChecked = true;
                                            MessageManager.getInstance().sendPhotos(photos);
                                        }
                                        return true;
                                    }
                                });
                        return;
                    }

                    case PHOTOTYPE_HI_INVALID:
                    case PHOTOTYPE_HI_VALID: {
                        // Codes 2 and 3 share this branch, and the dialog opens with whatever
                        // bitmap doInBackground found or decoded.
                        LogUtil.I("COPYIMAGE", "HiImageFile get thumbnail : " + cachePath);
                        DialogManager.getInstance().showImageConfirmDialog(
                                result.bitmap, HiApplication.context.getString(R.string.button_cancel),
                                HiApplication.context.getString(R.string.send),
                            new DialogManager.DialogCallback() {
                                @Override
                                public boolean leftLogic() {
                                    LogUtil.I("COPYIMAGE", "HiImageFile send cancel: " + cachePath);
                                    // Only a bitmap decoded by this task (result 2) is recycled; a
                                    // result 1 bitmap came from ImageLoader's memory cache and may
                                    // still be used elsewhere.
                                    if (result.result == 2) {
                                        ImageCompressor.recycleBitmap(result.bitmap);
                                    }
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    LogUtil.I("COPYIMAGE", "HiImageFile send success: " + cachePath);
                                    if (result.result == 2) {
                                        ImageCompressor.recycleBitmap(result.bitmap);
                                    }
                                    if (isStranger) {
                                        ToastUtil.showToast(R.string.chat_strangefriend_tip_pic);
                                    } else {
                                        // filePath is the bare file name set in doInBackground,
                                        // and the size is the one read from the thumbnail bitmap.
                                        MessageManager.getInstance().sendImage(filePath, result.image_width,
                                            result.image_height);
                                    }
                                    return true;
                                }
                            });
                        return;
                        }

                    default:
                        return;
                    }
            }
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p/>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected CompressResult doInBackground(String... params) {
            CompressResult result = null;
            if (hasFilePath()) {
                final String fileName = FileHelper.getFileName(filePath);
                // The cache path is IMAGE_CACHE_PATH plus the source's file name. Normal images
                // write their WebP there, and files under HI_IMAGE_PATH are read from there.
                cachePath = Constant.IMAGE_CACHE_PATH + fileName;
                switch (type) {
                    case PHOTOTYPE_NORMAL_VALID:
                        // A normal image is compressed to WebP at cachePath, using ImageLoader's
                        // size and quality settings; the CompressResult comes straight from
                        // ImageCompressor.
                        result = ImageCompressor.compressToWebp(filePath, cachePath,
                                ImageLoader.getInstance().getCompressSize(), Bitmap.Config.ARGB_8888,
                                ImageLoader.getInstance().getCompressQuality(), true,
                                false, null, false);
                        break;
                    case PHOTOTYPE_HI_VALID:
                    case PHOTOTYPE_HI_INVALID:
                        // From here on filePath holds only the file name; it is the memory-cache
                        // key prefix below and the value later passed to sendImage.
                        filePath = fileName;
                        result = new CompressResult();
                        result.bitmap = ImageLoader.getInstance()
                            .getBitmapFromCache(filePath + "@" + 4);
                        // On a cache miss or a recycled bitmap, the task decodes the file at
                        // cachePath itself and marks result 2, so the dialog knows it owns that
                        // bitmap.
                        if ((result.bitmap == null) || result.bitmap.isRecycled()) {
                            result.result = 2;
                            result.bitmap = ImageUtil.loadSampledBitmap(cachePath, 1);
                        } else {
                            result.result = 1;
                        }
                        // Width and height are set only from a usable bitmap, so a failed decode
                        // leaves them unset.
                        if(result.bitmap != null && !result.bitmap.isRecycled()){
                            result.image_width = result.bitmap.getWidth();
                            result.image_height = result.bitmap.getHeight();
                        }
                        break;
                }
            }
            // Null when there is no path or the type is 0 or unknown; showThumbnail then returns
            // at once.
            return result;
        }
        @Override protected void onPostExecute(CompressResult result) {
            showThumbnail(result);
        }
    }

    /**
     * Runs findRecentPhoto off the main thread, then copies the photo's path on the main thread in
     * onPostExecute.
     */
    private class CopyLatestPhotoTask extends AsyncTask<String, Integer, Photo> {
        final Context context;
        CopyLatestPhotoTask(Context context) {
            super();
            this.context = context;
        }

        protected void showLatestPhoto(Photo result) {
            boolean isValidPhoto = false;
            // A photo with no path or with no date token is ignored, and then nothing is copied or
            // recorded.
            if(    result != null && result.photoPath != null &&
                    result.photoPath.length() > 0 && result.dateToken != null){
                isValidPhoto = true;
            }
            // The copy time is stored only after a valid path has gone to the clipboard, so a
            // failed lookup leaves the earlier time in place.
            if(isValidPhoto){
                LogUtil.I("COPYIMAGE", "Found Image: " + result.photoPath);
                ImageCopyHelper.copyImagePath(context, result.photoPath);
                PreferenceUtil.setCopyImageTime(System.currentTimeMillis());
            }
        }

        /**
         * Returns whatever findRecentPhoto gives, which may be null; showLatestPhoto does the
         * checks.
         */
        @Override protected Photo doInBackground(String... params) {
            //Step 0. 获取最近的一张照片
            return MediaLibrary.getInstance().findRecentPhoto(context, true);
        }
        @Override protected void onPostExecute(Photo result) {
            showLatestPhoto(result);
        }
    }

    /**
     * Finds and compresses the newest photo in the background; onPostExecute sends it on as an
     * event.
     */
    private class PopupLatestImageTask extends AsyncTask<String, Integer, CompressResult> {
        private final Context context;
        PopupLatestImageTask(Context context) {
            super();
            this.context = context;
        }

        protected void showPopupImage(CompressResult result) {
            if (result != null) {
                // Nothing is posted unless there is a live bitmap and the original path that
                // doInBackground set.
                if (result.bitmap == null || result.bitmap.isRecycled()) {
                    return ;
                }

                if (TextUtils.isEmpty(result.originalPath)) {
                    return ;
                }

                PopupImageEvent popupImageEvent = new PopupImageEvent();
                popupImageEvent.setBitmap(result.bitmap);
                popupImageEvent.setFilePath(result.originalPath);
                HiApplication.getInstance().postEvent(popupImageEvent);
            }
        }

        @Override protected CompressResult doInBackground(String... params) {
            //Step 0. 获取最近的一张照片
            CompressResult result = null;
            LogUtil.I("COPYIMAGE", "onClick try to get latest photo");
            Photo photo = MediaLibrary.getInstance().findRecentPhoto(context, false);
            // The same check as CopyLatestPhotoTask: a path and a date token are needed.
            if (photo != null && photo.photoPath != null && photo.photoPath.length() > 0 && photo.dateToken != null) {
                LogUtil.I("COPYIMAGE", "Found Image: " + photo.photoPath);
                // The popup time is stored as soon as a valid photo is found, before compression,
                // so it is recorded even when compression fails.
                PreferenceUtil.setPopupImageTime(System.currentTimeMillis());
                // The cache name comes from buildCacheFileName here, whereas SendImageTask uses
                // getFileName.
                final String fileName = FileHelper.buildCacheFileName(photo.photoPath);
                String cachePath = Constant.IMAGE_CACHE_PATH + fileName;
                final CompressResult compressResult = ImageCompressor.compressToWebp(photo.photoPath,
                        cachePath, ImageLoader.getInstance().getCompressSize(),
                        Bitmap.Config.ARGB_8888, ImageLoader.getInstance().getCompressQuality(), true,
                        false, null, false);
                // 1: 压缩成功
                if (compressResult != null && compressResult.result == 1) {
                    FileHelper.checkFile(compressResult.path);
                    // originalPath points the popup at the source photo rather than the WebP copy
                    // in the cache.
                    compressResult.originalPath = photo.photoPath;
                    result = compressResult;
                }
            }
            // Null unless compression reported result 1, and then showPopupImage does nothing.
            return result;
        }
        @Override protected void onPostExecute(CompressResult result) {
            showPopupImage(result);
        }
    }
}
