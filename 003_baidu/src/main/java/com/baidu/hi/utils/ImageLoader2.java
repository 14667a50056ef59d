/*
 * Shows chat, topic and head pictures in ImageViews through one shared loader. Each display method
 * builds an "@"-joined key whose second field tells decodeRequest how to make the image, records
 * that key for the view in viewKeys, and shows a hit from memoryCache or softCache at once. On a
 * miss it sets a placeholder and hands a LoadTask, wrapped in a LoadRunnable, to TaskExecutor. The
 * runnable decodes from MediaStore, app resources, drawn color or letter tiles, or files under
 * PathUtil folders, and asks for a download when a file is missing and a listener is set. A bitmap
 * result is cached and then applied on the shared handler only while the view still maps to the
 * same key and tag, so a view rebound to another key does not get the old image. A second path,
 * loadImage with readPicture, reads chat pictures by folder and answers its own listener directly,
 * using decode sizes fixed from the screen density in the constructor.
 */
package com.baidu.hi.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.image.GifCache;
import com.baidu.hi.image.ImageManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.transfer.listener.ImageResponseListener;
import com.baidu.hi.transfer.listener.ProgressInfo;
import com.baidu.hi.image.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;

/**
 * One process-wide instance, reached through getInstance, owns every cache and the view-to-key
 * map; the constructor is private, so all callers share them.
 */
public class ImageLoader2 {

    private final int screenWidth;
    private final int screenHeight;
    private final float screenDensity;
    /**
     * 0 to 4, from the density buckets in the constructor; exposed through getDensityLevel and
     * getDeviceLevel.
     */
    private final int densityLevel;
    /**
     * Set by pause and cleared by resume. Header loads read it only on devices with four cores or
     * fewer, where a paused loader shows the placeholder and submits no task. Resume only clears
     * the flag and does not retry views skipped in the meantime.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Decode size in pixels for chat pictures that are not large ones, chosen by density bucket;
     * scaledSize, thirdSize, doubleSize and smallSize are all derived from it.
     */
    private final int baseSize;
    private final int scaledSize;
    private final int thirdSize;
    private final int doubleSize;
    private final int smallSize;
    /**
     * 75 in every density bucket.
     */
    private final int jpegQuality;
    /**
     * Longest side in pixels for large pictures. decodeRequest uses it for key types 3 and 8, and
     * readPicture uses it when maxSide is not positive.
     */
    private final int largeImageSize;
    /**
     * 50 dp in pixels, e.g. 150 at density 3. It is the side of the generated color and letter
     * tiles and the size passed when decoding heads and topic images.
     */
    private final int thumbSize;
    /**
     * 45 dp in pixels, computed like thumbSize.
     */
    public final int miniSize;
    /**
     * Read from resources once. decodeRequest indexes it with the last decimal digit of an id, so
     * it needs at least ten entries.
     */
    private final int[] headerColors;
    /**
     * True with more than four available processors; then the paused flag is ignored and header
     * loads always go ahead.
     */
    private final boolean multiCore;
    /**
     * Pixel size of the letter drawn on name tiles, loaded lazily by getTextSize; 0 means not read
     * yet.
     */
    private float textSize;

    /**
     * Shared handler that LoadRunnable posts applyResult to. initHandler sets it once from the
     * application. While it is null, decoded bitmaps are still cached but not applied to views.
     */
    static Handler handler = null;

    /**
     * Created lazily inside getInstance while holding the class lock.
     */
    private static ImageLoader2 instance = null;

    /**
     * Lazily loaded default head drawable, passed as the placeholder to displayHeaderImage.
     */
    private Drawable defaultDrawable = null;

    /**
     * Static, so the lazily read resource id is shared by all callers; 0 means not set yet.
     */
    private static int defaultIconRes = 0;

    /**
     * WeakHashMap/Soft and hard caching helpers
     */
    final LinkedHashMap<String, SoftReference<Bitmap>> softCache
        = new LinkedHashMap<String, SoftReference<Bitmap>>(100, 0.75f,
 true) {

        // The map is built in access order, so every get moves its entry to the end, and dropping
        // the eldest entry once there are more than 100 removes the least recently used one. The
        // limit counts entries, not bytes.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
            return size() > 100;
        }
    };

    /**
     * Holds strong references up to one eighth of the maximum heap, measured in kilobytes: with a
     * 256 MB heap, 268435456 / 1024 = 262144 KB, and divided by 8 that gives 32768 KB. Every read
     * and write goes through CACHE_LOCK.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
        (int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {

        // sizes are counted in kilobytes, like the max size
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Integer division rounds down, so a 100 x 100 ARGB_8888 bitmap (40000 bytes) counts
            // as 39, and one under 1024 bytes counts as 0.
            return value.getByteCount() / 1024;
        }
    };

    /**
     * Guards memoryCache and softCache. softCache is a plain LinkedHashMap whose get reorders
     * entries, so even lookups must hold the lock.
     */
    private static final Object CACHE_LOCK = new Object();

    /**
     * The last key requested for each view. A later put for the same view replaces the earlier
     * key, and isStale compares a finished task against it. Weak keys let entries vanish when a
     * view is collected, and the synchronized wrapper lets worker threads read while the UI thread
     * writes.
     */
    private final Map<ImageView, String> viewKeys
        = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Joins seven fields with "@": buildKey("a.jpg", 8, 1, 2, 3, 4, 5) gives "a.jpg@8@1@2@3@4@5".
     * decodeRequest switches on the second field, type. Callers fill the other slots by position
     * with values of their own, e.g. displayFile puts its message id in the receiver slot.
     */
    public static String buildKey(String key, int type, long topicId, long receiver, long hichatType, int height,
                                  int width) {
        return key + "@" + type + "@" + topicId + "@" + receiver + "@" + hichatType + "@" +
                height + "@" + width;
    }

    /**
     * Rebuilds the key a display method would have stored, for a cache lookup only, so loadBitmap
     * can find an already decoded bitmap without decoding anything.
     */
    private String buildTypedKey(String key, int keyType, long msgId, String name) {
        switch (keyType) {
            case 2:
                // A file name such as "abc.jpg" maps to "abc.jpg@7", the same shape
                // displayImageByKey stores for heads.
                if (StringUtil.isFileName(key)) {
                    return key + "@" + 7;
                }
                // Without a file name this is the letter-tile key of displayAvatarWithName: msgId
                // 42 and name "Ann" give "42@11@Ann", and a null name gives "42@11@".
                return msgId + "@" + 11 + "@" + (name == null ? "" : name);
            case 6:
                return "2131166389@10@" + msgId;
            case 7:
                // A null result makes loadBitmap skip the lookup and return null, as does the
                // empty string from the default branch.
                return null;
            default:
                // A key that StringUtil.isNull accepts gives "" rather than a key ending in "@7",
                // so no lookup is made for it.
                return StringUtil.isNull(key) ? "" : key + "@" + 7;
        }
    }

    /**
     * Builds a "resId@keyType" key, records it for the view and shows a cached bitmap at once. On
     * a miss, loadAsync queues a task with key type 0 and target 0; decodeRequest can serve such a
     * task only through its resource and MediaStore cases.
     */
    private void displayCachedOrLoad(int resId, ImageView iv, int keyType) {
        String key = resId + "@" + keyType;
        viewKeys.put(iv, key);
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null) {
            loadAsync(key, iv);
        } else {
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Header path that takes drawables instead of resource ids. It looks up key + "@" + headerType
     * and shows the cached bitmap, or else sets defautDraw and queues a load. keyType here is the
     * task's key type, used for the folder and the download, not the type written in the key.
     */
    private void displayHeaderImage(String key, int headerType, ImageView iv, int keyType, long targetId, Drawable drawable,
                                    Drawable defautDraw, boolean toRounded, String tagFlag) {
        key = key + "@" + headerType;
        viewKeys.put(iv, key);

        Bitmap bitmap = getCachedBitmap(key);
        logHeader("------------HEADER-----------", key);
        if (bitmap == null || bitmap.isRecycled()) {
            // On four cores or fewer, a paused loader only shows the placeholder. setAlpha(255)
            // makes the image fully opaque again in case a reused row was faded. No task is
            // queued, so the view keeps the placeholder until it is displayed again.
            if(!multiCore && paused.get()) {
                logHeader("------------HEADER-----------decoding...paused", key);
                iv.setAlpha(255);
                iv.setImageDrawable(defautDraw);
            } else {
                logHeader("------------HEADER-----------decoding...un-paused", key);
                iv.setImageDrawable(defautDraw);
                // A rounded load carries tagFlag, so isStale also checks the view's keyed tag
                // against tagFlag + targetId; a plain load has no tag and is checked by key alone.
                // In both forms drawable becomes the task's targetDrawable, which applyResult does
                // not read.
                if (toRounded) {
                    submitLoadWithDrawableCallback(key, iv, keyType, targetId, drawable, tagFlag,
                            new RoundImageListener(iv, tagFlag));
                } else {
                    submitLoadWithDrawable(key, iv, keyType, targetId, drawable);
                }
            }
        } else {
            logHeader("------------HEADER-----------caching...", key);
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Shared body of displayLarge and displayWithType. keyType goes into the key and picks
     * decodeRequest's branch. fileType is the folder kind, used both to test the local file here
     * and to find or download the file in decodeRequest.
     */
    private void displayFile(String key, ImageView iv, int keyType, int fileType, long targetId, long msgId, long topicId,
                             int msgType, int cutCount, int scale, int targetRes, boolean isSupportPreview, Drawable defaultDrawable,
                             String tagFlag, String previewKey, int previewHeight, int previewWidth, ImageResponseListener imagelistener) {
        if (iv != null) {
            String imageKey;
            // Arguments fill buildKey's slots by position: targetId goes into the topicId slot and
            // msgId into the receiver slot, e.g. "a.jpg@8@7@42@0@1@1".
            imageKey = buildKey(key, keyType, targetId, msgId, topicId, msgType, cutCount);
            viewKeys.put(iv, imageKey);
            // isStale later compares this keyed tag with the task's tag + targetId; e.g. "Large"
            // and 7 give "Large7".
            iv.setTag(R.id.tag_imageview_tag, tagFlag + targetId);

            String filePath = getFilePath(fileType, key);

            // Defaults to png, so a missing or unnamed local file takes the bitmap branch. Only a
            // file that exists and that FileTypeUtil reports as gif goes through GifCache.
            String subfix = "png";
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                subfix = FileTypeUtil.getFileType(new File(filePath));
            }
            if ("gif".equals(subfix)) {// GIF
                logHeader("-------" + tagFlag + " GIF-------", imageKey);
                // GIFs are cached by GifCache under the same key, not in memoryCache.
                GifDrawable mDrawable = GifCache.getInstance().get(imageKey);
                // A recycled GifDrawable counts as a miss. When LoadRunnable decodes a gif, it
                // sets it on the view without putting it into GifCache or memoryCache.
                if (mDrawable == null || mDrawable.isRecycled()) {
                    logHeader("-------" + tagFlag + " GIF-------decoding...", imageKey);
                    // Without preview support the view keeps whatever it showed before until the
                    // load finishes.
                    if (isSupportPreview) {
                        iv.setImageDrawable(defaultDrawable);
                    }
                    submitLoadFull(imageKey, iv, fileType, targetId, msgId, topicId, msgType, cutCount, scale, targetRes,
                            tagFlag, imagelistener, previewKey, previewHeight, previewWidth);
                } else {
                    logHeader("-------" + tagFlag + " GIF-------caching...", imageKey);
                    iv.setImageDrawable(mDrawable);
                }
            } else { // PNG
                logHeader("-------" + tagFlag + " PNG-------", imageKey);
                // A recycled bitmap counts as a miss and is decoded again rather than set on the
                // view.
                Bitmap bitmap = getCachedBitmap(imageKey);
                if (bitmap == null || bitmap.isRecycled()) {
                    logHeader("-------" + tagFlag + " PNG-------decoding...", imageKey);
                    if (isSupportPreview) {
                        iv.setImageDrawable(defaultDrawable);
                    }
                    submitLoadFull(imageKey, iv, fileType, targetId, msgId, topicId, msgType, cutCount, scale, targetRes,
                            tagFlag, imagelistener, previewKey, previewHeight, previewWidth);
                } else {
                    logHeader("-------" + tagFlag + " PNG-------caching...", imageKey);
                    iv.setImageBitmap(bitmap);
                }

            }
        }
    }

    /**
     * Plain load with no tag and no listener. isStale checks only viewKeys, and a missing file
     * gives result code 9 instead of a download.
     */
    private void submitLoad(String key, ImageView iv, int keyType, long targetId) {
        LoadTask task = new LoadTask(key, iv, keyType, targetId);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    /**
     * Like displayHeaderWithResource, but the caller has already built the key. targetRes is shown
     * only while paused; otherwise nothing is set before the task runs, so the view keeps its
     * previous image meanwhile.
     */
    private void submitLoadWithPlaceholder(String key, ImageView iv, int keyType, long targetId, int targetRes) {
        viewKeys.put(iv, key);
        Bitmap bitmap = getCachedBitmap(key);

        if (bitmap == null || bitmap.isRecycled()) {
            if (!multiCore && paused.get()) {
                iv.setAlpha(255);
                iv.setImageResource(targetRes);
            } else {
                submitLoad(key, iv, keyType, targetId);
            }
        } else {
            iv.setImageBitmap(bitmap);
        }
    }

    /**
     * Used for rounded heads. The tag turns on the view-tag check in isStale, and the listener
     * lets decodeRequest start a download when the file is missing.
     */
    private void submitLoadWithCallback(String key, ImageView iv, int keyType, long targetId, int targetRes, String tag, ImageResponseListener listener) {
        LoadTask task = new LoadTask(key, iv, keyType, targetId, targetRes, tag, listener);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    /**
     * height, width and cut become the task's msgType, cutCount and scale, which decodeRequest
     * passes on in the ImageRequest.
     */
    private void submitLoadWithSizes(String key, ImageView iv, int keyType, long targetId, long msgId, long topicId, int height,
                                      int width, int cut, int targetRes, String tag, ImageResponseListener listener) {
        LoadTask task = new LoadTask(key, iv, keyType, targetId, targetRes, tag, listener, msgId, topicId, height, width, cut);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    /**
     * Full form used by displayFile and displayThumbnail. The preview key and sizes are stored on
     * the task; decodeRequest does not read them.
     */
    private void submitLoadFull(String key, ImageView iv, int keyType, long targetId, long msgId, long topicId, int msgType,
                                int cutCount, int scale, int targetRes, String loadingFlag, ImageResponseListener listener, String previewKey,
                                int previewHeight, int previewWidth){
        LoadTask task = new LoadTask(key, iv, keyType, targetId, targetRes, loadingFlag, listener, msgId, topicId, msgType, cutCount, scale,
                previewKey, previewHeight, previewWidth);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    /**
     * No tag and no listener: a missing file gives code 9 and nothing is downloaded.
     */
    private void submitLoadWithDrawable(String key, ImageView iv, int keyType, long targetId, Drawable targetDrawable) {
        LoadTask task = new LoadTask(key, iv, keyType, targetId, targetDrawable);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    private void submitLoadWithDrawableCallback(String key, ImageView iv, int keyType, long targetId, Drawable targetDrawable,
                                                String tag, ImageResponseListener l) {
        LoadTask task = new LoadTask(key, iv, keyType, targetId, targetDrawable, tag, l);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    /**
     * Reads the dimension on first use. If it resolves to 0, it is read again on every call.
     */
    private float getTextSize() {
        if (textSize == 0) {
            textSize = HiApplication.context.getResources().getDimensionPixelOffset(R.dimen.f_0);
        }
        return textSize;
    }

    /**
     * Takes the class lock on every call, even after the instance exists, and runs initHandler
     * each time, so the first caller's thread may be given a Looper there.
     */
    public static ImageLoader2 getInstance() {
        synchronized (ImageLoader2.class) {
            if (instance == null) {
                instance = new ImageLoader2();
            }
            initHandler();
            return instance;
        }

    }

    /**
     * Works only while handler is null; after that, each call returns at once.
     */
    private static void initHandler() {
        if (handler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                // Prepares a Looper on a calling thread that has none, without starting it. The
                // handler used for results comes from the application, not from this thread.
                Looper.prepare();
            }
            handler = HiApplication.getInstance().getHandler();
        }
    }

    /**
     * Reads display metrics once, so the sizes stay fixed for the life of the process even if the
     * configuration changes.
     */
    private ImageLoader2() {
        DisplayMetrics dm = HiApplication.context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        float dpi = dm.densityDpi;
        screenDensity = dm.density;
        headerColors = HiApplication.context.getResources().getIntArray(R.array.topic_header_colors);
        // Buckets densityDpi with strict greater-than tests: 480 dpi falls into level 3 with base
        // 340 and large 1920, and 160 dpi into level 0 with base 180 and large 480.
        if (dpi > 480) {
            densityLevel = 4;
            baseSize = 150 * 3;
            jpegQuality = 75;
            largeImageSize = 2560;
        } else if (dpi > 320) {
            densityLevel = 3;
            baseSize = 340;
            jpegQuality = 75;
            largeImageSize = 1920;
        } else if (dpi > 240) {
            densityLevel = 2;
            baseSize = 230;
            jpegQuality = 75;
            largeImageSize = 1280;
        } else if (dpi > 160) {
            densityLevel = 1;
            baseSize = 60 * 3;
            jpegQuality = 75;
            largeImageSize = 800;
        } else {
            densityLevel = 0;
            baseSize = 60 * 3;
            jpegQuality = 75;
            largeImageSize = 480;
        }
        // For base 340: scaledSize is 442 (340 x 1.3, truncated), thirdSize 147 (442 / 3),
        // doubleSize 680, and smallSize 56 (680 / 12).
        scaledSize = (int) (baseSize * 1.3);
        thirdSize = scaledSize / 3;
        doubleSize = baseSize * 2;
        smallSize = doubleSize / 12;
        // Based on the density itself, not on the bucket: at density 2.75 this gives 137, and
        // miniSize gives 123.
        thumbSize = (int) (50 * screenDensity);
        miniSize = (int) (45 * screenDensity);
        // Processors are counted once, at construction.
        multiCore = Runtime.getRuntime().availableProcessors() > 4 ? true : false;
    }

    /**
     * Resolves the id once into the static field.
     */
    private int getDefaultIconRes() {
        if (defaultIconRes == 0) {
            defaultIconRes = R.drawable.default_headicon_bg;
        }
        return defaultIconRes;
    }

    /**
     * Loaded on first use and kept, so every header placeholder from this method is the same
     * Drawable object.
     */
    private Drawable getDefaultDrawable() {
        if (defaultDrawable == null) {
            defaultDrawable = HiApplication.context.getResources().getDrawable(R.drawable.default_headicon_bg);
        }
        return defaultDrawable;
    }

    /**
     * Load with a placeholder resource and no listener; targetRes is stored on the task, but
     * applyResult does not read it.
     */
    private void submitResourceLoad(String key, ImageView iv, int keyType, long targetId, int targetRes) {
        LoadTask task = new LoadTask(key, iv, keyType, targetId, targetRes);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    /**
     * Base64 of the thumbnail file for content such as "abc.jpg@4"; only the part before the first
     * "@" is used as the file name. Returns null for empty content or when reading fails.
     */
    public static String getThumbnailBase64(String content) {
        String result = null;

        // 读取文件
        if (!TextUtils.isEmpty(content)) {
            String[] datas = content.split("@");
            String thumbPath = PathUtil.getThumbnailPath(datas[0]);
            InputStream in = null;
            try {
                in = new FileInputStream(thumbPath);
                // The buffer is sized from available() and filled by a single read.
                byte[] b = new byte[in.available()];
                in.read(b);
                result = Base64Util.encode(b);
                // The stream is closed here and again in finally; closing a FileInputStream a
                // second time has no effect.
                in.close();
            } catch (IOException e) {
                LogUtil.e("ImageLoader", "getThumbnailBase64Data:", e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtil.e("ImageLoader", "getThumbnailBase64Data close file:", e);
                    }
                }
            }
        }
        return result;
    }

    private void loadAsync(String key, ImageView iv) {
        LoadTask task = new LoadTask(key, iv);
        TaskExecutor.getInstance().submit(new LoadRunnable(task));
    }

    // maps a key type to the local file of the cached image
    private static String getFilePath(int keyType, String cacheName) {
        // Negative types, null or empty names, and types outside 1 to 10 give null. decodeRequest
        // turns that into code 2, or into an empty result for type 3.
        if (keyType < 0 || cacheName == null || cacheName.isEmpty()) {
            return null;
        }
        switch (keyType) {
        case 1:
            cacheName = PathUtil.getImageCachePath(cacheName);
            break;
        case 2:
            cacheName = PathUtil.getShareImagePath(cacheName);
            break;
        case 3:
            cacheName = PathUtil.getOriginalImagePath(cacheName);
            break;
        case 4:
            cacheName = PathUtil.getHeadIconPath(cacheName);
            break;
        case 5:
            cacheName = PathUtil.getThumbnailPath(cacheName);
            break;
        // Kinds 6 and 9 share the chat image folder, just as 7 and 10 share the topic folder.
        case 6:
        case 9:
            cacheName = PathUtil.getChatImagePath(cacheName);
            break;
        case 7:
        case 10:
            cacheName = PathUtil.getTopicImagePath(cacheName);
            break;
        case 8:
            cacheName = PathUtil.getLargeImagePath(cacheName);
            break;
        default:
            return null;
        }
        return cacheName;
    }

    public int getBaseSize() {
        return baseSize;
    }

    /**
     * Loads a user asynchronously, then shows the name and head in whichever row of list still
     * carries this user's tags. type is passed on as the default resource.
     */
    public void displayNamed(final int type, ImageView iv, final TextView name, final long targetId, final ListView list,
                             final String tagFlag) {
        // Uses the view's plain tag, which findViewWithTag searches, unlike the keyed tag the
        // display methods set.
        iv.setTag(tagFlag + targetId);
        name.setTag(tagFlag + targetId + "name");
        ContactDataLogic.OnUserLoadedListener httpRequest = new ContactDataLogic.OnUserLoadedListener() {
            @Override
            public void onUserLoaded(long userId, String userName, String headPath) {
                // Looks the views up again by tag at callback time instead of keeping iv, so a row
                // reused meanwhile for another user is not updated.
                ImageView headView = (ImageView) list.findViewWithTag(tagFlag + userId);
                TextView nameView = (TextView) list.findViewWithTag(tagFlag + userId + "name");
                if (nameView != null) {
                    nameView.setText(userName);
                }
                // headView is null when no row matches; displayImageByKey then does nothing.
                displayImageByKey(headPath, type, headView, userId, false, tagFlag);
            }
        };
        ContactDataLogic.getInstance().loadUser(httpRequest, targetId);
    }

    /**
     * Fills the cache before display, with no view: kind 2 decodes or downloads a cover, and other
     * kinds a thumbnail. PreloadRunnable does no staleness check and caches only a bitmap result.
     */
    public void displayTopic(int keyType, String ofsPath, long msgId, long ofsId, long ofsSize, int cutType, int messageId,
                             int msgType, boolean isVideo) {
        if (keyType == 2){
            // Type 6 in the key sends decodeRequest to its chat-picture branch: a gif check, then
            // a decode at base size.
            String key = buildKey(ofsPath, 6, msgId, ofsId, ofsSize, cutType, messageId);
            LoadTask task;
            // Task key types 6 and 9 both map to the chat image folder and to downloadChatImage,
            // so video and picture covers differ only in the recorded key type.
            if (isVideo) {
                task = new LoadTask(key, null, 6, msgId,
                        0, null, new TopicCoverListener(), ofsId, ofsSize, cutType, messageId, msgType);
            } else {
                task = new LoadTask(key, null, 9, msgId,
                        0, null, new TopicCoverListener(), ofsId, ofsSize, cutType, messageId, msgType);
            }
            // The listener is non-null, so a missing file starts a download (result 10) instead of
            // returning 9.
            TaskExecutor.getInstance().submit(new PreloadRunnable(task));
        } else {
            // Thumbnail form: "path@4" with key type 5 decodes the file whole from the thumbnail
            // folder. displayThumbnail uses the same key, so a later display finds it cached.
            String key = ofsPath+ "@" + 4;
            LoadTask task = new LoadTask(key, null, 5, msgId,
                    0, null, new TopicHeaderListener(), ofsId, ofsSize, cutType, messageId, msgType);
            TaskExecutor.getInstance().submit(new PreloadRunnable(task));
        }
    }

    /**
     * MediaStore thumbnail by id, keyed "id@keyType@msgType@tagType". keyType 1 reads an image
     * thumbnail and 16 a video one; other values go to decodeRequest's other cases with a key type
     * of 0. Nothing is shown before the load.
     */
    public void displayByIds(long targetId, int keyType, int msgType, int tagType, ImageView iv, String tagFlag) {
        if (iv != null) {
            String key = targetId + "@" + keyType + "@" + msgType + "@" + tagType;
            viewKeys.put(iv, key);
            iv.setTag(R.id.tag_imageview_tag, tagFlag + targetId);
            Bitmap bitmap = getCachedBitmap(key);
            if (bitmap == null || bitmap.isRecycled()) {
                loadAsync(key, iv);
            } else {
                iv.setImageBitmap(bitmap);
            }
        }
    }

    public void displayAvatar(String ofsPath, int ofsType, int cutType, ImageView iv, long ofsId, boolean isRound, String tagFlag) {
        if (iv != null) {
            iv.setTag(R.id.tag_imageview_tag, tagFlag + ofsId);
            // An id of 0 shows the default icon even when a path is given.
            if (ofsId == 0) {
                showDefault(getDefaultIconRes() , iv);
                return;
            }
            if (StringUtil.isNotNull(ofsPath)) {
                // Arguments land by position: 4 becomes the task's key type (head icon folder),
                // ofsId its target id, and ofsType its target resource.
                getInstance().displayHeaderWithResource(ofsPath, 7, iv, 4,
                        ofsId, ofsType, getDefaultIconRes(), isRound, tagFlag);
            } else {
                // Without a path, a color tile keyed "cutType@10@ofsId" is drawn, and
                // decodeRequest reads cutType back as the id of the drawable overlaid on it.
                getInstance().submitLoadWithPlaceholder(cutType + "@" + 10 + "@" + ofsId, iv,
                        4, ofsId, getDefaultIconRes());
            }
        }
    }

    /**
     * The key is ofsPath + "@" + keyType, with keyType 7 from every caller here. On a small,
     * paused device it only shows defaultRes; otherwise it shows defaultRes and queues a rounded
     * or plain load.
     */
    void displayHeaderWithResource(String ofsPath, int keyType, ImageView iv, int headerSize, long ofsRes, int targetId,
                                   int defaultRes, boolean isRound, String tagFlag) {
        String key = ofsPath + "@" + keyType;
        viewKeys.put(iv, key);
        Bitmap bitmap = getCachedBitmap(key);
        logHeader("------------HEADER-----------", key);
        if (bitmap == null || bitmap.isRecycled()) {
            if (!multiCore && paused.get()) {
                logHeader("------------HEADER-----------decoding...paused", key);
                iv.setAlpha(255);
                iv.setImageResource(defaultRes);
            } else {
                logHeader("------------HEADER-----------decoding...un-paused", key);
                iv.setImageResource(defaultRes);
                if (isRound) {
                    // The task gets headerSize as its key type, ofsRes as its target id, and the
                    // parameter named targetId as its target resource. isStale then compares
                    // tagFlag + ofsRes with the keyed tag the caller set.
                    submitLoadWithCallback(key, iv, headerSize, ofsRes, targetId, tagFlag, new RoundImageListener(iv, tagFlag));
                } else {
                    submitResourceLoad(key, iv, headerSize, ofsRes, targetId);
                }
            }
        } else {
            logHeader("------------HEADER-----------caching...", key);
            iv.setImageBitmap(bitmap);
        }
    }

    public void displayImageByKey(String key, int defaultRes, ImageView iv, long ofsId, boolean isRound, String tagFlag) {
        if (iv != null) {
            iv.setTag(R.id.tag_imageview_tag, tagFlag + ofsId);
            // showDefault also records "defaultRes@9" in viewKeys, which makes any earlier load
            // for this view stale.
            if (!StringUtil.isNotNull(key) || ofsId == 0) {
                showDefault(defaultRes, iv);
            } else {
                getInstance().displayHeaderWithResource(key, 7, iv, 4, ofsId, defaultRes,
                        getDefaultIconRes(), isRound, tagFlag);
            }
        }
    }

    /**
     * Drawable form of displayImageByKey: an empty key or id 0 sets defaultDrawable directly;
     * otherwise the load goes through displayHeaderImage with the shared default drawable as
     * placeholder.
     */
    public void displayWithDrawable(String key, Drawable defaultDrawable, ImageView iv, long ofsId,
                                    boolean isRound, String tagFlag) {
        if (iv != null) {
            iv.setTag(R.id.tag_imageview_tag, tagFlag + ofsId);
            if (!StringUtil.isNotNull(key) || ofsId == 0) {
                iv.setImageDrawable(defaultDrawable);
            } else {
                getInstance().displayHeaderImage(key, 7, iv, 4, ofsId, defaultDrawable,
                        getDefaultDrawable(), isRound, tagFlag);
            }
        }
    }

    /**
     * Large picture: key type 8 goes into the key, and loadingFlag is the folder kind. The
     * parameter named height reaches displayFile as scale, and width as targetRes.
     */
    public void displayLarge(String key, ImageView iv, int loadingFlag, long targetId, long msgId, long topicId, int msgType,
                             int cutCount, int height, int width, boolean isSupportPreview, Drawable defaultDrawable,
                             String previewKey, int previewHeight, int previewWidth, ImageResponseListener imagelistener) {
        displayFile(key, iv, 8, loadingFlag, targetId, msgId, topicId, msgType, cutCount, height, width,
                isSupportPreview, defaultDrawable, "Large", previewKey, previewHeight,
                previewWidth, imagelistener);
    }

    public void displayThumbnailTopic(String key,  ImageView iv, long postType, int defaultRes, long msgId, long topicId, long topicSize,
                                 int cutType, int messageId, int msgType, boolean isRound,String tagFlag){
        if (iv != null) {
            key += "@" + 14;
            iv.setTag(R.id.tag_imageview_tag, tagFlag + msgId);
            viewKeys.put(iv, key);
            Bitmap bitmap = getCachedBitmap(key);
            if (bitmap == null || bitmap.isRecycled()) {
                iv.setImageResource(defaultRes);
                if (!isRound) {
                    submitResourceLoad(key, iv, 10, msgId, defaultRes);
                } else {
                    // Positions shift here: topicId and topicSize become the task's msgId and
                    // topicId, and cutType, messageId and msgType become its msgType, cutCount and
                    // scale.
                    submitLoadWithSizes(key, iv, 10, msgId, topicId, topicSize,
                            cutType, messageId, msgType, defaultRes, tagFlag, new RoundImageListener(iv, tagFlag));
                }
            } else {
                iv.setImageBitmap(bitmap);
            }
        }
    }
    public void displayThumbnail(String key, ImageView iv, long msgId, ImageResponseListener imagelistener,
                                long topicId, long topicSize, int cutType, int messageId, int height, int width) {
        if (iv != null) {
            String thumbKey = key + "@" + 4;
            viewKeys.put(iv, thumbKey);
            iv.setTag(R.id.tag_imageview_tag, "thumb" + msgId);
            logHeader("-------Thumbnail-------", thumbKey);
            Bitmap bitmap = getCachedBitmap(thumbKey);
            if (bitmap == null || bitmap.isRecycled()) {
                logHeader("-------Thumbnail-------decoding...", thumbKey);
                // Clears the view so a reused row does not show the previous thumbnail while this
                // one loads.
                iv.setImageDrawable(null);
                // The original key becomes the task's preview key; height and width arrive as the
                // task's scale and targetRes.
                submitLoadFull(thumbKey, iv, 5, msgId, topicId, topicSize,
                        cutType, messageId, height, width, "thumb", imagelistener, key, 3, 1);
            } else {
                logHeader("-------Thumbnail-------caching...", thumbKey);
                iv.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Like displayAvatar, but without a path it draws a letter tile keyed "ofsId@11@name", the
     * same key buildTypedKey rebuilds for loadBitmap.
     */
    public void displayAvatarWithName(String ofsPath, String userName, int ofsType, ImageView iv, long ofsId, boolean isRound,
                                       String tagFlag) {
        if (iv != null) {
            iv.setTag(R.id.tag_imageview_tag, tagFlag + ofsId);
            if (ofsId == 0) {
                showDefault(getDefaultIconRes(), iv);
                return;
            }
            if (StringUtil.isNotNull(ofsPath)) {
                getInstance().displayHeaderWithResource(ofsPath, 7, iv, 4,
                        ofsId, ofsType, getDefaultIconRes(), isRound, tagFlag);
            } else {
                // A null name becomes empty. split then drops the trailing field, so decodeRequest
                // draws a plain color tile with no letter.
                getInstance().submitLoadWithPlaceholder(ofsId+"@"+11 + "@" + (userName == null ? "" : userName), iv,
                        4, ofsId, getDefaultIconRes());
            }
        }
    }

    /**
     * Picture with type 6 in the key. Preview support picks folder kind 6, otherwise 9. Preview is
     * always on and the drawable is null, so the view is cleared while loading, and a
     * RoundImageListener turns on tag checks and downloads.
     */
    public void displayWithType(String key, boolean isSupportPreview, ImageView iv, long msgId, long topicId, long topicSize,
                                  int cutType, int messageId, int height, int width, String tagFlag) {
        // Both folder kinds map to the chat image folder and the same chat download call, so only
        // the task's recorded key type differs.
        int loadingFlag = isSupportPreview ? 6 : 9;
        displayFile(key, iv, 6, loadingFlag, msgId, topicId, topicSize,
                cutType, messageId, height, width, true, null, tagFlag, null, 0, 0,
                new RoundImageListener(iv, tagFlag));
    }

    /**
     * Called twice per load: on the worker after decoding, and again on the handler before the
     * view is touched. Either check failing drops the result.
     */
    boolean isStale(LoadTask task) {
        String tag = viewKeys.get(task.imageView);
        // A null entry means the view was never registered or was dropped from the weak map. A
        // different key means the view was rebound after the task was queued, e.g. first to
        // "a.jpg@7" and then to "b.jpg@7".
        if (tag == null || !tag.equals(task.key)) {
            LogUtil.I("ImageLoader", tag + "|" + task.key);
            LogUtil.I("ImageLoader", "the ori_imageview has been changed. found in imageview map");
            return true;
        }
        // Only tasks that carry a tag also compare tag + targetId with the view's keyed tag; e.g.
        // tag "head" and id 42 must match "head42".
        if (task.tag != null) {
            String target = task.tag + task.targetId;
            String viewTag = (String) task.imageView.getTag(R.id.tag_imageview_tag);
            if (StringUtil.isNull(viewTag) || !target.equals(viewTag)) {
                LogUtil.I("ImageLoader", target + "|" + viewTag);
                LogUtil.I("ImageLoader", "the ori_imageview has been changed. found in imageview tag");
                return true;
            }
        }
        return false;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getDensityLevel() {
        return densityLevel;
    }

    public int getScaledSize() {
        return scaledSize;
    }

    public int getDoubleSize() {
        return doubleSize;
    }

    public int getThirdSize() {
        return thirdSize;
    }

    public int getSmallSize() {
        return smallSize;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public int getLargeImageSize() {
        return largeImageSize;
    }

    /**
     * Clears only GifCache; memoryCache and softCache keep their bitmaps.
     */
    public void clearCache() {
        GifCache.getInstance().clearAll();
    }

    /**
     * Pauses GifCache only; the paused flag that header loads check is set by pause instead.
     */
    public void pauseLoading() {
        GifCache.getInstance().pause();
    }

    public void resumeLoading() {
        GifCache.getInstance().resume();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Cache lookup without decoding. Type 7 asks ImageLoader by source; other types rebuild the
     * stored key with buildTypedKey. A miss returns null and starts no load.
     */
    public Bitmap loadBitmap(String source, int type, long targetId, String name) {
        Bitmap bitmap = null;

        switch (type) {
            case 7: {
                bitmap = ImageLoader.getInstance().getBitmap(source);
                break;
            }
            default: {
                String key = buildTypedKey(source, type, targetId, name);
                if (!TextUtils.isEmpty(key)) {
                    bitmap = getCachedBitmap(key);
                }
                break;
            }
        }
        return bitmap;
    }

    /**
     * Runs on a worker thread and turns a task into a DecodeResult, with the key's second "@"
     * field choosing the source. resultCode starts at 1 and is set to 2 for a bad key or missing
     * id, 3 when decoding gave nothing, 4 for unmounted storage, 9 when a file is missing and no
     * download can start, and 10 once a download is requested.
     */
    DecodeResult decodeRequest(LoadTask task) {
        DecodeResult result = new DecodeResult();
        // split drops trailing empty fields, so "42@11@" yields two parts and "a.jpg@" only one,
        // which the next check rejects.
        String[] keys = task.key.split("@");
        if (keys.length < 2 || StringUtil.isNull(keys[0]) || StringUtil.isNull(keys[1])) {
            LogUtil.I("ImageLoader", "key error" + task.key);
            result.resultCode = 2;
            return result;
        }
        ContentResolver cr = HiApplication.context.getContentResolver();

        // keys[1] must be a decimal number; otherwise Integer.valueOf throws
        // NumberFormatException, which escapes this method.
        switch (Integer.valueOf(keys[1])) {
        // keys[0] is a MediaStore image id, read through the content resolver as a MINI_KIND
        // thumbnail.
        case 1:
            result.bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(keys[0]),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
            if (result.bitmap == null) {
                result.resultCode = 3;
            }
            return result;
        // Local file read at full scale (sample size 1) from the folder of the task's key type.
        // Storage must be mounted, and a key type of 0 is reported as 4.
        case 3: {
            if (!ScreenUtil.isSdCardMounted()) {
                LogUtil.I("ImageLoader", "SD card unmounted error");
                result.resultCode = 4; // SD card unmounted
                return result;
            }
            if (task.keyType == 0) {
                result.resultCode = 4;
                return result;
            }
            String localPath = getFilePath(task.keyType, keys[0]);
            if (localPath == null) {
                return result;
            }
            if (new File(localPath).exists()) {
                result.bitmap = BitmapUtil.decodeWithSampleSize(localPath, 1);
                if (result.bitmap == null) {
                    result.resultCode = 3;
                }
                return result;
            }
            // A null path or a missing file leaves the result empty with code 1, and this case
            // downloads nothing.
            break;
        }
        case 4:
        case 6:
        case 7:
        case 8:
        // File-backed images: keys[0] is a file name. It is found in the folder of the task's key
        // type and decoded, or else downloaded through the task's listener.
        case 14: {
            String key = keys[0];
            // A key type or target id of 0, as loadAsync tasks have, is rejected before any file
            // access.
            if (task.keyType == 0 || task.targetId == 0) {
                result.resultCode = 2;
                return result;
            }
            // The name must split on dots into exactly two parts: "abc.jpg" passes, while "abc"
            // and "a.b.jpg" give code 2.
            String[] info = keys[0].split("\\.");
            if (info.length != 2) {
                LogUtil.I("ImageLoader", "key error " + keys[0]);
                result.resultCode = 2;
                return result;
            }

            // A head icon named after a bundled resource (by the part before the dot) comes from
            // app resources and needs no storage; the resource must be a BitmapDrawable.
            if (task.keyType == 4 && ResourceUtil.isLocalResource(info[0])) {
                Integer id = ResourceUtil.getResourceId(info[0]);
                BitmapDrawable bmpDraw = (BitmapDrawable) HiApplication.context.getResources().getDrawable(id);
                result.bitmap = bmpDraw.getBitmap();
                return result;
            }

            if (!ScreenUtil.isSdCardMounted()) {
                LogUtil.I("ImageLoader", "SD card unmounted error");
                result.resultCode = 4; // SD card unmounted
                return result;
            }

            String fullPreviewPath = getFilePath(task.keyType, key);
            if (fullPreviewPath == null) {
                result.resultCode = 2;
                return result;
            }

            File previewFile = new File(fullPreviewPath);
            // An existing but empty file counts as missing and goes to the download branch.
            if (previewFile.exists() && previewFile.length() > 0) {
                // The inner switch uses the key's type, not the task's: 4 decodes whole, 6 and 8
                // check for gif and then scale, and 7 and 14 decode to thumbnail size.
                switch (Integer.valueOf(keys[1])) {
                case 4:
                    logHeader("-------Thumbnail-------decoding here...", task.key);
                    result.bitmap = (BitmapUtil.decodeWithSampleSize(fullPreviewPath, 1));
                    break;
                case 6:
                case 8:
                    logHeader("------------" + task.tag + "-----------decoding here...", task.key);
                    if ("gif".equals(FileTypeUtil.getFileType(previewFile))) {
                        try {
                            result.gifDrawable = new GifDrawable(previewFile);
                        } catch (IOException e) {
                            result.gifDrawable = null;
                        }
                    } else {
                        // Key types 3 and 8 pass largeImageSize to decodeScaledBitmap and others
                        // pass baseSize; at level 2 these are 1280 and 230.
                        if (task.keyType == 3 || task.keyType == 8) {
                            result.bitmap = (BitmapUtil.decodeScaledBitmap(fullPreviewPath, getLargeImageSize(), true));
                        } else {
                            result.bitmap = (BitmapUtil.decodeScaledBitmap(fullPreviewPath, getBaseSize(), true));
                        }
                    }
                    break;
                default:
                    logHeader("------------HEADER-----------", task.key);
                    // Heads and topic images use thumbSize with the last flag false, unlike the
                    // chat branch above, which passes true.
                    result.bitmap = (BitmapUtil.decodeScaledBitmap(fullPreviewPath, getThumbSize(), false));
                    break;
                }
                // Either a bitmap or a gif counts as success; a gif that fails to open leaves both
                // null and gives code 3.
                if (result.bitmap == null && result.gifDrawable == null) {
                    result.resultCode = 3;
                }
                return result;
            } else {
                // Tasks without a listener never download and report 9; only after that is the
                // network checked.
                if (task.listener == null) {
                    result.resultCode = 9;
                    return result;
                }

                if (!NetworkUtil.isConnected()) {
                    result.resultCode = 9;
                    LogUtil.I("ImageLoader", "unconnected error");
                    return result;
                }

                switch (task.keyType) {
                // Key type 1 requests nothing, yet still reports 10.
                case 1:
                    break;
                case 3: {
                    ImageRequest request = new ImageRequest(key, true, task.keyType, task.targetId, task.topicId, task.msgId,
                            task.scale, task.cutCount, task.msgType);
                    ImageManager.getInstance().downloadImage(request, task.listener);
                    break;
                }
                case 4: {
                    ImageRequest request = new ImageRequest(key, true, task.keyType, task.targetId);
                    ImageManager.getInstance().downloadHeadIcon(request, task.listener);
                    break;
                }
                case 5: {
                    ImageRequest request = new ImageRequest(key, true, task.keyType, task.targetId, task.topicId, task.msgId,
                            task.scale, task.cutCount, task.msgType);
                    ImageManager.getInstance().downloadThumbnail(request, task.listener);
                    break;
                }
                case 6:
                case 9: {
                    ImageRequest request = new ImageRequest(key, true, task.keyType, task.targetId, task.topicId, task.msgId,
                            task.scale, task.cutCount, task.msgType);
                    ImageManager.getInstance().downloadChatImage(request, task.listener);
                    break;
                }
                case 8: {
                    ImageRequest request = new ImageRequest(key, true, task.keyType, task.targetId, task.topicId, task.msgId,
                            task.scale, task.cutCount, task.msgType);
                    ImageManager.getInstance().downloadLargeImage(request, task.listener);
                    break;
                }
                // Topic images (key type 10) are fetched through SystemMessageLogic with only the
                // file name.
                case 10:
                    SystemMessageLogic.getInstance().downloadImage(key, task.listener);
                    break;
                default: {
                    ImageRequest request = new ImageRequest(key, true, task.keyType, task.targetId);
                    ImageManager.getInstance().downloadImage(request, task.listener);
                    break;
                }
                }
                // the download has been requested, the listener reports its end
                result.resultCode = 10;
                return result;
            }
        }
        // keys[0] is a drawable resource id, and 0 gives code 2. The resource must be a
        // BitmapDrawable; a NullPointerException while reading it is logged and reported as 3.
        case 9: {
            int drawableId = Integer.valueOf(keys[0]);
            if (drawableId != 0) {
                try {
                    BitmapDrawable bmpDraw = (BitmapDrawable) HiApplication.context.getResources().getDrawable(drawableId);
                    result.bitmap = bmpDraw.getBitmap();
                } catch (NullPointerException e) {
                    LogUtil.E("ImageLoader", "GetBitmap:DEFAULT_DRAWABLE" + e);
                }
                if (result.bitmap == null) {
                    result.resultCode = 3;
                }
                return result;
            } else {
                result.resultCode = 2;
                return result;
            }
        }
        // Color tile: a thumbSize square in RGB_565 filled from headerColors, with the drawable
        // whose id is keys[0] drawn at its center. Both the id and the target must be non-zero.
        case 10: {
            int drawableId = Integer.valueOf(keys[0]);
            if (drawableId != 0 && task.targetId != 0) {
                String str = Long.toString(task.targetId);

                // the last digit of the id picks the background color
                int typeId = Integer.valueOf(str.substring(str.length() - 1, str.length()));
                // For target 1234567 the last digit 7 selects headerColors[7]. A negative id still
                // ends in a digit, since Long.toString puts the sign in front.
                Bitmap desBitmap = Bitmap.createBitmap(getThumbSize(), getThumbSize(), Config.RGB_565);
                Canvas canvas = new Canvas(desBitmap);
                canvas.drawColor(headerColors[typeId]);

                BitmapDrawable bmpDraw = (BitmapDrawable) HiApplication.context.getResources().getDrawable(drawableId);

                Bitmap bmpOverlay = bmpDraw.getBitmap();

                if (bmpOverlay != null) {
                    // Centers the overlay in the spare space: a 96-pixel overlay on a 150-pixel
                    // tile starts at 27. An overlay larger than the tile gets a negative offset
                    // and is cropped on both sides.
                    int merge_left = (getThumbSize() - bmpOverlay.getWidth()) / 2;

                    int merge_top = (getThumbSize() - bmpOverlay.getHeight()) / 2;

                    canvas.drawBitmap(bmpOverlay, merge_left, merge_top, null);
                }

                result.bitmap = desBitmap;
                return result;
            } else {
                result.resultCode = 2;
                return result;
            }
        }
        // Letter tile: the same colored square, with the first character of the text after the
        // second "@" drawn centered in white.
        case 11:
            if (task.targetId != 0) {
                String str = Long.toString(task.targetId);
                int typeId = Integer.valueOf(str.substring(str.length() - 1, str.length()));

                Bitmap desBitmap = Bitmap.createBitmap(getThumbSize(), getThumbSize(), Config.RGB_565);

                Canvas canvas = new Canvas(desBitmap);

                canvas.drawColor(headerColors[typeId]);

                String subKey = null;
                if (keys.length > 2) {
                    // Skips "first@second@" by length instead of taking keys[2], so a name with
                    // its own "@" stays whole: for "42@11@Ann@x", 2 + 2 + 2 = 6 characters are
                    // skipped, leaving "Ann@x".
                    subKey = task.key.substring(keys[0].length() + keys[1].length() + 2);
                }

                // draws the first letter of the name in the middle
                if (StringUtil.isNotNull(subKey)) {
                    // Leading spaces are trimmed first, so the first visible character is used.
                    String headerText = subKey.trim().substring(0, 1);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(Color.WHITE);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(getTextSize());

                    StaticLayout headerLayout = new StaticLayout(headerText, textPaint, getThumbSize(),
                            Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

                    // The text is drawn into a strip as wide as the tile and as tall as the
                    // laid-out line, filled with the same color so its edges don't show.
                    Bitmap headerBitmap = Bitmap.createBitmap(getThumbSize(), headerLayout.getHeight(),
                            Config.RGB_565);
                    Canvas headerCanvas = new Canvas(headerBitmap);
                    headerCanvas.drawColor(headerColors[typeId]);

                    headerLayout.draw(headerCanvas);

                    // Centers the strip vertically: a 150-pixel tile and a 60-pixel strip give a
                    // top of 45.
                    int merge_top = (getThumbSize() - headerBitmap.getHeight()) / 2;

                    canvas.drawBitmap(headerBitmap, 0, merge_top, null);
                }

                result.bitmap = desBitmap;
                return result;
            } else {
                result.resultCode = 2;
                return result;
            }
        // keys[0] is a MediaStore video id, read as a MINI_KIND thumbnail.
        case 16:
            result.bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, Long.parseLong(keys[0]),
                    MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (result.bitmap == null) {
                result.resultCode = 3;
            }
            return result;
        // Types with no case here, such as 0, 2, 5, 12, 13 and 15, report code 2.
        default:
            result.resultCode = 2;
            break;
        }
        return result;
    }

    public void displayGroup(String key, ImageView iv, long sparseKey, int keyType, long ofsId, long ofsSize, long ofsType,
                             int height, int width, int type, boolean isRound, String tag) {
        if (iv == null) {
            return;
        }
        Bitmap bitmap;
        key += "@" + 14;
        iv.setTag(R.id.tag_imageview_tag, tag + ofsId);
        viewKeys.put(iv, key);
        bitmap = getCachedBitmap(key);
        if (bitmap == null || bitmap.isRecycled()) {
            iv.setImageDrawable(null);
            // For a rounded load, the tag check compares tag plus ofsId with the view tag, which is
            // also set from ofsId. The image is shown only when the two are equal.
            if (!isRound) {
                submitResourceLoad(key, iv, 7, ofsId, keyType);
            } else {
                submitLoadWithSizes(key, iv, 7, ofsId, ofsSize, ofsType,
                        height, width, type, keyType, tag, new RoundImageListener(iv, tag));
            }
        } else {
            iv.setImageBitmap(bitmap);
        }
    }

    void logHeader(String tag, String key) {
    }

    /**
     * Shows a drawable resource through the cache under "res@9", so the resource is decoded once
     * and later views reuse the bitmap.
     */
    public void showDefault(int defaultRes, ImageView iv) {
        if (iv != null) {
            displayCachedOrLoad(defaultRes, iv, 9);
        }
    }

    /**
     * Ignores null arguments, and keys already found in either cache, so the bitmap stored first
     * for a key stays until it is evicted.
     */
    public void putCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }

        Bitmap b = getCachedBitmap(key);
        if (b != null) {
            return;
        }
        synchronized (CACHE_LOCK) {
            memoryCache.put(key, bitmap);
        }
    }

    public float getScreenDensity() {
        return screenDensity;
    }

    /**
     * Checks the strong LRU cache first and the soft cache second; a soft entry whose bitmap was
     * collected counts as a miss. The bitmap returned may be recycled, which callers test
     * themselves.
     */
    public Bitmap getCachedBitmap(String key) {
        synchronized (CACHE_LOCK) {
            Bitmap bmp = memoryCache.get(key);
            if (bmp != null) {
                return bmp;
            }
        }

        synchronized (CACHE_LOCK) {
            // Next try the soft reference cache
            SoftReference<Bitmap> ref = softCache.get(key);
            if (ref != null) {
                Bitmap bitmap = ref.get();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Affects only header loads on devices with four or fewer cores; see the paused field.
     */
    public void pause() {
        paused.set(true);
    }

    public void resume() {
        paused.set(false);
    }


    /**
     * *****************内部class区块***************
     */

    private class TopicCoverListener extends ImageResponseListener{

        /**
         * Gives displayTopic's cover preload a non-null listener, which lets decodeRequest start a
         * download instead of returning 9.
         */
        @Override
        public void onImageResponse() {
        }

        @Override
        public void onDecryptResponse(boolean isSucess) {
        }

        @Override
        public void onDownloadProgress(ProgressInfo progressInfo) {
        }
    }


    /**
     * Plays the same part for the thumbnail preload in displayTopic.
     */
    private class TopicHeaderListener extends ImageResponseListener{

        @Override
        public void onDownloadProgress(ProgressInfo progressInfo) {
        }

        @Override
        public void onImageResponse() {
        }

        @Override
        public void onDecryptResponse(boolean isSucess){
        }
    }

    /**
     * Passed together with a tag, it makes decodeRequest download missing files and isStale check
     * the view's keyed tag.
     */
    private class RoundImageListener extends ImageResponseListener {

        /**
         * Weak, so a pending download does not keep the row's view alive.
         */
        private final WeakReference<ImageView> imageView;
        private final String tag;
        public RoundImageListener(ImageView imageView, String tag) {
            super();
            this.imageView = new WeakReference<ImageView>(imageView);
            this.tag = tag;
        }

        @Override
        public void onDownloadProgress(ProgressInfo progressInfo) {
        }

        @Override
        public void onImageResponse() {
        }

        @Override
        public void onDecryptResponse(boolean isSucess) {
        }
    }

    // decodes a task that has no image view and only fills the cache
    private class PreloadRunnable implements Runnable {

        final LoadTask task;

        private PreloadRunnable(LoadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // No staleness check, since no view is attached. A gif result is dropped; only a
            // bitmap reaches putCache.
            DecodeResult result = decodeRequest(task);
            if (result.bitmap != null) {
                putCache(task.key, result.bitmap);
            }
        }
    }

    /**
     * Worker side of a displayed load; the result reaches the view only through the posted
     * applyResult.
     */
    private class LoadRunnable implements Runnable {

        final LoadTask task;

        private LoadRunnable(LoadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            // Decodes before checking staleness, so a rebound view still costs a decode, or starts
            // a download whose result is then discarded here.
            DecodeResult result = decodeRequest(task);

            // Checked before caching, so a stale bitmap is not cached either.
            if (isStale(this.task)) {
                LogUtil.I("ImageLoader", "the ori_imageview has been changed");
                return;
            }
            // Stored on the task so applyResult, which runs later on the handler thread, can read
            // it.
            task.result = result;
            if (result.bitmap != null) {
                // Cached before the post, so a display call for the same key made before the post
                // runs already hits the cache.
                putCache(task.key, result.bitmap);
            }
            // With no handler the bitmap stays cached but is not applied to the view.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.applyResult();
                    }
                });
            }
        }

    }

    /**
     * One load request, built by the submit methods through a chain of constructors that all end
     * in the eight-argument one. keyType picks the folder and the download, targetId and tag feed
     * isStale, and the message fields feed ImageRequest.
     */
    public class LoadTask {
        public final ImageView imageView;
        public String tag;
        public String key;
        public long msgId;
        public long topicId;
        public int msgType;
        public int cutCount;
        public int scale;

        private final int keyType;

        /**
         * Set only for tagged loads and preloads; decodeRequest downloads a missing file only when
         * it is set.
         */
        private final ImageResponseListener listener;

        private final long targetId;

        private final int targetRes;

        private final Drawable targetDrawable;

        /**
         * Written by LoadRunnable before the post; null until then.
         */
        public DecodeResult result;

        /**
         * The preview fields are set only by the fifteen-argument constructor.
         */
        private String previewPath;
        private int previewHeight;
        private int previewWidth;

        public DecodeResult getTaskResult() {
            return result;
        }

        private LoadTask(String key, ImageView imageView, int keyType, long targetId, int targetRes, Drawable targetDrawable,
                         String tag, ImageResponseListener listener) {
            this.key = key;
            this.imageView = imageView;
            this.keyType = keyType;
            this.targetId = targetId;
            this.targetRes = targetRes;
            this.targetDrawable = targetDrawable;
            this.tag = tag;
            this.listener = listener;
        }

        /**
         * Used by submitLoadFull: adds the preview key and sizes on top of the twelve-argument
         * form.
         */
        private LoadTask(String key, ImageView imageView, int keyType,
                  long targetId, int targetRes, String tag,
                  ImageResponseListener imageResponseListener, long msgId, long topicId,
                  int msgType, int cutCount, int scale, String previewPath, int previewHeight, int previewWidth) {
            this(key, imageView, keyType, targetId, targetRes, tag, imageResponseListener, msgId, topicId, msgType,
                    cutCount, scale);
            this.previewPath = previewPath;
            this.previewHeight = previewHeight;
            this.previewWidth = previewWidth;
        }

        /**
         * Message form. targetDrawable is null, and any field not passed here keeps its default of
         * 0.
         */
        private LoadTask(String key, ImageView imageView, int keyType,
                  long targetId, int targetRes,
                  String tag, ImageResponseListener imageResponseListener,
                  long msgId, long topicId, int msgType, int cutCount,
                  int scale) {
            this(key, imageView, keyType, targetId, targetRes, null, tag, imageResponseListener);
            this.msgId = msgId;
            this.topicId = topicId;
            this.msgType = msgType;
            this.cutCount = cutCount;
            this.scale = scale;
        }

        private LoadTask(String key, ImageView imageView, int keyType, long targetId, int targetRes, String tag,
                  ImageResponseListener imageResponseListener) {
            this(key, imageView, keyType, targetId, targetRes, null, tag, imageResponseListener);
        }

        private LoadTask(String key, ImageView imageView, int keyType, long targetId, Drawable targetDrawable, String tag,
                  ImageResponseListener imageResponseListener) {
            this(key, imageView, keyType, targetId, 0, targetDrawable, tag, imageResponseListener);
        }

        private LoadTask(String key, ImageView imageView, int keyType, long targetId, Drawable targetDrawable) {
            this(key, imageView, keyType, targetId, 0, targetDrawable, null, null);
        }

        private LoadTask(String key, ImageView imageView, int keyType, long targetId, int targetRes) {
            this(key, imageView, keyType, targetId, targetRes, null, null, null);
        }

        private LoadTask(String key, ImageView imageView, int keyType, long targetId) {
            this(key, imageView, keyType, targetId, 0, null, null, null);
        }

        /**
         * Used by loadAsync. Key type and target id are 0, which limits decoding to resource and
         * MediaStore keys.
         */
        private LoadTask(String key, ImageView imageView) {
            this(key, imageView, 0, 0, 0, null, null, null);
        }

        // runs on the handler thread once decoding is done
        private void applyResult() {
            // Drops the result when the task has no view (preloads), nothing was decoded, or the
            // view was rebound after the worker's check.
            if (imageView == null || result == null || isStale(this)) {
                return;
            }
            // A gif wins when set. When neither is set, the view keeps the placeholder the display
            // method put there.
            if (result.gifDrawable != null) {
                imageView.setImageDrawable(result.gifDrawable);
            } else if (result.bitmap != null) {
                imageView.setImageBitmap(result.bitmap);
            }
        }
    }

    /**
     * Outcome of decodeRequest. Each of its branches sets at most one of bitmap and gifDrawable,
     * and resultCode accounts for an empty result.
     */
    public class DecodeResult {
        public Bitmap bitmap;
        public GifDrawable gifDrawable;
        /**
         * 1 until a branch sets another code.
         */
        public int resultCode = 1;
        private DecodeResult() {

        }
    }

    // The forms the screens call, each one of the above. A head is shown by its key
    // (displayImageByKey); with two keys the first that is set is used; with two resources the
    // second stands in when there is no key. The view may be an image view or a header holding
    // one.

    private static ImageView imageViewOf(View view) {
        // Searches depth first in child order and returns the first ImageView found, or null; the
        // display methods do nothing with a null view.
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView child = imageViewOf(group.getChildAt(i));
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Finds the ImageView inside view and hands it to displayImageByKey; the wrappers below with
     * the same six parameters do exactly this.
     */
    public void display(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void displayHead(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    /**
     * Fetches a message's picture ahead of display, with no view waiting for it: kind 2 (an
     * expression) as a chat image, other kinds as the large image when large is set, else as the
     * thumbnail. An empty file name fetches nothing.
     */
    public void downloadImage(int kind, String fileName, long targetId, long baseMsgId, long msgId, int subId,
                              int cutCount, int msgType, boolean large) {
        // An empty file name downloads nothing. No listener is passed, so the outcome of the
        // download is not reported here.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        ImageRequest request = new ImageRequest(fileName, true, kind, targetId, baseMsgId, msgId, subId, cutCount, msgType);
        // Kind 2 goes to the chat image call whatever large is.
        if (kind == 2) {
            ImageManager.getInstance().downloadChatImage(request, null);
        } else if (large) {
            ImageManager.getInstance().downloadLargeImage(request, null);
        } else {
            ImageManager.getInstance().downloadThumbnail(request, null);
        }
    }

    /**
     * Delegates to displayHeadIcon, which uses fallbackKey when key is empty.
     */
    public void displayHead(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayHeadIcon(key, fallbackKey, defaultRes, view, id, isRound, tag);
    }

    /**
     * Delegates to the noKeyRes form, where an empty key shows noKeyRes instead of defaultRes.
     */
    public void displayHead(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        displayHeadIcon(key, defaultRes, noKeyRes, view, id, isRound, tag);
    }

    public void displayHeadImage(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void displayHeadIcon(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void displayUserHead(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void load(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadAvatar(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadHead(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadHeadIcon(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadHeadImage(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadFriendHead(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadImage(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void displayAvatar(String key, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    /** A MediaStore thumbnail: keyType 1 for an image id, 16 for a video id. */
    public void loadThumbnail(long mediaId, int keyType, int msgType, int tagType, ImageView iv, String tag) {
        // Builds "mediaId@keyType@msgType@tagType", from which decodeRequest reads keys[0] as the
        // MediaStore id.
        displayByIds(mediaId, keyType, msgType, tagType, iv, tag);
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a null key also falls back; a fallbackKey that
     * StringUtil rejects then leads to defaultRes.
     */
    public void displayGroupHead(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void displayHeadIcon(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void displayHeadImage(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadGroupAvatar(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadGroupHead(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadGroupHeadIcon(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadGroupHeadImage(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadGroupHeader(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadHeadImage(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadHeadWithName(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    public void loadNamedHead(String key, String fallbackKey, int defaultRes, View view, long id, boolean isRound, String tag) {
        displayImageByKey(TextUtils.isEmpty(key) ? fallbackKey : key, defaultRes, imageViewOf(view), id, isRound, tag);
    }

    /**
     * Unlike the one-resource forms, an empty key shows noKeyRes; defaultRes is used only for a
     * key StringUtil rejects or an id of 0.
     */
    public void displayHeadIcon(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        // imageViewOf is called in each branch; a view with no ImageView inside passes null, and
        // both showDefault and displayImageByKey then do nothing.
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    /**
     * Same as displayHeadIcon with noKeyRes; the topic and fallback forms below repeat the same
     * body.
     */
    public void loadGroupHead(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        displayHeadIcon(key, defaultRes, noKeyRes, view, id, isRound, tag);
    }

    public void displayTopicAvatar(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    public void displayTopicHead(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    public void loadDefaultHeadImage(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    public void loadHeadWithFallback(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    public void loadTopicHead(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    public void loadTopicHeadIcon(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    public void loadTopicHeadImage(String key, int defaultRes, int noKeyRes, View view, long id, boolean isRound, String tag) {
        if (TextUtils.isEmpty(key)) {
            showDefault(noKeyRes, imageViewOf(view));
        } else {
            displayImageByKey(key, defaultRes, imageViewOf(view), id, isRound, tag);
        }
    }

    /**
     * Shows a resource through the "res@9" cache key, like showDefault, after finding the
     * ImageView; the four methods after it do the same.
     */
    public void displayImageRes(int res, View view) {
        showDefault(res, imageViewOf(view));
    }

    public void displayResource(int res, View view) {
        showDefault(res, imageViewOf(view));
    }

    public void loadDefault(int res, View view) {
        showDefault(res, imageViewOf(view));
    }

    public void showResource(int res, View view) {
        showDefault(res, imageViewOf(view));
    }

    public void loadStatusIcon(int res, View view) {
        showDefault(res, imageViewOf(view));
    }

    /**
     * Alias of getInstance, with the same handler setup.
     */
    public static ImageLoader2 getLoader() {
        return getInstance();
    }

    /**
     * The folder a chat picture of this kind is kept in: 8 the local original, 3 the large
     * picture, 4 and 5 the preview, 1 the downloaded-picture cache; null for any other kind.
     */
    static String pictureDir(int kind) {
        // Kinds 2, 6, 7, 9 and any other unlisted kind have no folder here. For the picture that
        // makes loadImage fail at once; for the thumbnail it skips the preview.
        switch (kind) {
            case 8:
                return com.baidu.hi.common.Constant.LOCAL_ORIGIN_DIR;
            case 3:
                return com.baidu.hi.common.Constant.LARGE_IMAGE_DIR;
            case 4:
            case 5:
                return com.baidu.hi.common.Constant.PREVIEW_IMAGE_DIR;
            case 1:
                return com.baidu.hi.common.Constant.IMAGE_CACHE_DIR;
            default:
                return null;
        }
    }

    /**
     * Shows a chat picture full size in view. While it loads, the thumbnail thumbUrl is shown from
     * the folder of thumbLoadType when that file is there, else defaultDrawable when
     * isSupportPreview. The picture itself (url, of kind imageType) is read from its folder; a large
     * picture or preview not there yet is downloaded first. The listener hears the progress and the
     * end, with a request naming the picture by targetId, groupId, msgId, index and cutCount.
     */
    public void loadImage(final String url, final ImageView view, final int imageType, final long targetId,
                          final long groupId, final long msgId, final int index, final int cutCount,
                          final int chatType, final int maxSide, final boolean isSupportPreview,
                          final Drawable defaultDrawable, final String thumbUrl, final int thumbImageType,
                          final int thumbLoadType,
                          final com.baidu.hi.imageload.listener.ImageResponseListener listener) {
        // The request is sent back with every response so the listener knows which picture it
        // concerns.
        final com.baidu.hi.imageload.request.ImageRequest request = new com.baidu.hi.imageload.request.ImageRequest(
                url, imageType, chatType, targetId, groupId, msgId, index, cutCount);
        final String thumbDir = pictureDir(thumbLoadType);
        if (view != null) {
            // The path is the folder string followed directly by the file name, with no separator
            // added.
            if (!TextUtils.isEmpty(thumbUrl) && thumbDir != null && new File(thumbDir + thumbUrl).exists()) {
                // Decoded on the calling thread, so when called from the UI thread this preview
                // costs time there.
                Bitmap thumb = BitmapUtil.decodeScaledBitmap(thumbDir + thumbUrl, getThumbSize(), false);
                if (thumb != null) {
                    view.setImageBitmap(thumb);
                }
            } else if (isSupportPreview && defaultDrawable != null) {
                view.setImageDrawable(defaultDrawable);
            }
        }
        final String dir = pictureDir(imageType);
        // An empty url, or a kind with no folder, answers failure synchronously, before any thread
        // is used.
        if (TextUtils.isEmpty(url) || dir == null) {
            respond(listener, com.baidu.hi.imageload.ImageResponse.failure(request));
            return;
        }
        final String path = dir + url;
        // Kind 8 is read even when absent, and readPicture then answers failure; this method never
        // downloads it.
        if (new File(path).exists() || imageType == 8) {
            // The listener is called from the executor task, not posted to the main thread.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    respond(listener, readPicture(request, path, maxSide));
                }
            });
            return;
        }
        // Not kept yet: the large picture or preview is asked of the server under its file name.
        ImageRequest download = new ImageRequest(url, true, imageType, targetId, 0, msgId, index, cutCount, chatType);
        com.baidu.hi.image.ImageLoader.getInstance().requestImage(download,
                new com.baidu.hi.image.callback.ImageResponseListener() {
                    @Override
                    public void onImageResponse(com.baidu.hi.cache.ImageResult result) {
                        // Checked first, so a progress result is not taken for a failure.
                        if (result.getResultCode() == com.baidu.hi.imageload.ImageResponse.RESULT_PROGRESS) {
                            respond(listener, com.baidu.hi.imageload.ImageResponse.progress(request,
                                    result.getProgress()));
                        } else if (!result.isSuccess()) {
                            respond(listener, com.baidu.hi.imageload.ImageResponse.failure(request));
                        } else if (result.getBitmap() != null || result.getGifDrawable() != null) {
                            respond(listener, com.baidu.hi.imageload.ImageResponse.success(request,
                                    result.getBitmap(), result.getGifDrawable()));
                        } else {
                            // A success without image data is answered by reading the file at
                            // path, which fails if the file is absent.
                            respond(listener, readPicture(request, path, maxSide));
                        }
                    }
                });
    }

    /**
     * The picture at path: a gif as a drawable, anything else as a bitmap no larger than maxSide
     * (the large-picture size when 0); a failure when it can't be read.
     */
    static com.baidu.hi.imageload.ImageResponse readPicture(com.baidu.hi.imageload.request.ImageRequest request,
                                                             String path, int maxSide) {
        // Checked first, so a missing file fails without calling FileTypeUtil.
        File file = new File(path);
        if (!file.exists()) {
            return com.baidu.hi.imageload.ImageResponse.failure(request);
        }
        // A gif is returned as a GifDrawable whatever maxSide is; only bitmaps are scaled.
        if ("gif".equals(FileTypeUtil.getFileType(file))) {
            try {
                return com.baidu.hi.imageload.ImageResponse.success(request, null, new GifDrawable(file));
            } catch (IOException e) {
                LogUtil.e("ImageLoader2", "gif could not be read: " + path);
                return com.baidu.hi.imageload.ImageResponse.failure(request);
            }
        }
        // A maxSide of 0 or less means largeImageSize; e.g. on a 320 dpi screen (level 2) that is
        // 1280.
        Bitmap bitmap = BitmapUtil.decodeScaledBitmap(path, maxSide > 0 ? maxSide : getInstance().getLargeImageSize(),
                true);
        return bitmap == null ? com.baidu.hi.imageload.ImageResponse.failure(request)
                : com.baidu.hi.imageload.ImageResponse.success(request, bitmap, null);
    }

    /**
     * A null listener drops the response without notice.
     */
    private static void respond(com.baidu.hi.imageload.listener.ImageResponseListener listener,
                                com.baidu.hi.imageload.ImageResponse response) {
        if (listener != null) {
            listener.onImageResponse(response);
        }
    }

    /**
     * A video's cover picture, key being its file name (md5.jpg): shown from the cache, where the
     * listener keeps it under key + "@2", or else the default picture while the thumbnail is asked
     * for; the listener hears the answer (a request of display type 5).
     */
    public void loadVideoThumbnail(String key, ImageView iv, long targetId,
                                   com.baidu.hi.image.callback.ImageResponseListener listener, int width,
                                   int height, int cutIndex, int cutCount, int msgType, int defaultRes) {
        // A null view returns before any request is made.
        if (iv == null) {
            return;
        }
        // Only a cached cover that is not recycled is shown, and the method then returns without
        // requesting anything.
        Bitmap bitmap = getCachedBitmap(key + "@" + 2);
        if (bitmap != null && !bitmap.isRecycled()) {
            iv.setImageBitmap(bitmap);
            return;
        }
        iv.setImageResource(defaultRes);
        // For a video cover, all message fields except cut count and type are 0.
        ImageRequest request = new ImageRequest(key, true, 5, targetId, 0, 0, 0, cutCount, msgType);
        com.baidu.hi.image.ImageLoader.getInstance().requestThumbnail(request, listener);
    }

    /**
     * A chat picture's thumbnail, key being its file name: shown from the cache, where the
     * listener keeps it under key + "@4", or else the default picture while the thumbnail of the
     * message (base message id, message id, sub id, cut count, chat type) is asked for.
     */
    public void loadChatImage(String key, ImageView iv, long targetId,
                              com.baidu.hi.image.callback.ImageResponseListener listener, long baseMsgId,
                              long msgId, int subId, int cutCount, int msgType, int defaultRes) {
        if (iv == null) {
            return;
        }
        // Looks under key + "@4", the same key displayThumbnail records, so a thumbnail decoded
        // there is found here too.
        Bitmap bitmap = getCachedBitmap(key + "@" + 4);
        if (bitmap != null && !bitmap.isRecycled()) {
            iv.setImageBitmap(bitmap);
            return;
        }
        iv.setImageResource(defaultRes);
        // The request is of display type 5, like the video cover, but carries the message fields.
        ImageRequest request = new ImageRequest(key, true, 5, targetId, baseMsgId, msgId, subId, cutCount, msgType);
        com.baidu.hi.image.ImageLoader.getInstance().requestThumbnail(request, listener);
    }

    /**
     * Returns exactly what buildKey returns, as does buildLayerKey.
     */
    public static String buildCacheKey(String key, int type, long topicId, long receiver, long hichatType, int height,
                                       int width) {
        return buildKey(key, type, topicId, receiver, hichatType, height, width);
    }

    public static String buildLayerKey(String key, int type, long topicId, long receiver, long hichatType, int height,
                                       int width) {
        return buildKey(key, type, topicId, receiver, hichatType, height, width);
    }

    /**
     * Lookup in both caches, without loading.
     */
    public Bitmap getBitmap(String key) {
        return getCachedBitmap(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        putCache(key, bitmap);
    }

    /** While a list scrolls fast, loading waits. */
    public void setBusy(boolean busy) {
        // Pauses or resumes GifCache only; header loads are held back by pause(), not by this
        // method.
        if (busy) {
            pauseLoading();
        } else {
            resumeLoading();
        }
    }

    /**
     * All three thumbnail size getters return the same square side, thumbSize.
     */
    public int getThumbnailSize() {
        return getThumbSize();
    }

    public int getThumbWidth() {
        return getThumbSize();
    }

    public int getThumbHeight() {
        return getThumbSize();
    }

    public int getThumbnailQuality() {
        return getJpegQuality();
    }

    public int getMaxImageSize() {
        return getLargeImageSize();
    }

    public int getMinImageSize() {
        return getSmallSize();
    }

    /** The longest side shown for a long image (sides 5:1 or more). */
    public int getMaxLongImageSize() {
        // At level 3 this is 442 pixels.
        return getScaledSize();
    }

    /** The shortest side shown for a long image (sides 5:1 or more). */
    public int getMinLongImageSize() {
        // At level 3 this is 147 pixels.
        return getThirdSize();
    }

    /**
     * A chat sticker or gif picture: the image named key of the message (owner, key high and low,
     * sub id, cut count, session type), with defaultRes shown until it is loaded.
     */
    public void loadSticker(String key, boolean isSupportPreview, ImageView iv, long ownerId, long keyHigh, long keyLow,
                            int subId, int cutCount, long sessionType, int defaultRes, String tag) {
        // Arguments pass on by position: ownerId becomes the target id, keyHigh and keyLow the
        // message and topic ids, subId and cutCount the type and cut fields, sessionType the
        // scale, and defaultRes the task's target resource. The int cast keeps only the low 32
        // bits of sessionType. With preview on and no drawable, the view is cleared while loading.
        displayWithType(key, isSupportPreview, iv, ownerId, keyHigh, keyLow, subId, cutCount, (int) sessionType,
                defaultRes, tag);
    }

    /**
     * The thumbnail of a chat picture, as loadSticker, told to the listener when it is in.
     */
    public void loadThumbnail(String key, ImageView iv, long ownerId, ImageResponseListener listener, long keyHigh,
                              long keyLow, int subId, int cutCount, long sessionType, int defaultRes) {
        // Same mapping as loadSticker, into displayThumbnail, with sessionType as the task's scale
        // and defaultRes as its target resource; while loading, the view is cleared rather than
        // set to defaultRes.
        displayThumbnail(key, iv, ownerId, listener, keyHigh, keyLow, subId, cutCount, (int) sessionType, defaultRes);
    }

    public int getDeviceLevel() {
        return getDensityLevel();
    }
}
