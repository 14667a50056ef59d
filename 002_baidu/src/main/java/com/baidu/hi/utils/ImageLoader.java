/*
 * Routes every image request either to the app's own keyed pipeline or to the web loader. A keyed
 * request records the view's newest key in pendingKeys and tries the memory cache on the calling
 * thread. On a miss it sets the placeholder and queues a PhotoLoadTask on the three-thread
 * executor. The memory cache, the soft cache behind it and pendingKeys are shared by all threads
 * through the one instance from getInstance. loadImage and isRequestOutdated are package-visible
 * helpers for reading a key's file and for checking whether its view still wants it. Web calls all
 * end in show or in a direct HttpImageLoader call, and they do nothing when the loader is
 * unavailable or the view is null.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.hi.HiApplication;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's image display. Web images (heads, logos, covers, thumbnails by url) go through
 * HttpImageLoader, which hands them on to universal-image-loader. Images the app keeps itself are
 * asked for by a key "source@type" (a file path or url, then the kind of image): they are read
 * on a small pool of threads (PhotoLoadTask), kept in a memory cache that passes evicted bitmaps
 * to a soft cache, and shown on the main thread (DisplayTask) unless the view has since been
 * given another key.
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    /** Sizes and JPEG qualities for thumbnails and for compressed images to send. */
    private static final int THUMBNAIL_SIZE = 200;
    private static final int THUMBNAIL_QUALITY = 70;
    private static final int COMPRESS_SIZE = 1280;
    private static final int COMPRESS_QUALITY = 80;
    /** The local file of the key was not there: the image is still to be downloaded. */
    private static final int RESULT_NOT_FOUND = 3;
    /**
     * Set when the key's image was found and decoded into a bitmap.
     */
    private static final int RESULT_OK = 1;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, where views may be
     * touched.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built loader.
     */
    private static volatile ImageLoader instance;

    /**
     * Receives the bitmaps the memory cache lets go; getBitmapFromMemoryCache locks it so that a
     * lookup and the removal that follows happen as one step.
     */
    final SoftReferenceCache softCache = new SoftReferenceCache(this, 16, 0.75f, true);
    /**
     * Sized in kilobytes by the constructor, and always the first place a lookup goes.
     */
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Holds the newest key asked for each view. Weak keys let a view that is gone drop out, and
     * every access locks the map because WeakHashMap is not thread-safe.
     */
    private final Map<ImageView, String> pendingKeys = new WeakHashMap<>();
    /**
     * Three worker threads for keyed loads; further requests wait in the pool's queue until a
     * thread is free.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    /** A bitmap loaded for a url, or the failure to load it. */
    public interface ImageListener {
        void onResponse(Bitmap bitmap, String url);

        void onError(String url);
    }

    /** Whether an image was saved to the gallery. */
    public interface SaveCallback {
        void onSaved(boolean success);
    }

    private ImageLoader() {
        // One eighth of the heap, counted in kilobytes as BitmapLruCache sizes its entries.
        int cacheKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8 / 1024);
        // With a 256 MB heap limit this is 268435456 / 8 / 1024 = 32768 KB. Math.min stops the int
        // cast from overflowing, and the floor keeps at least 1024 KB on a small heap.
        memoryCache = new BitmapLruCache(this, Math.max(cacheKb, 1024));
    }

    /**
     * The unlocked check skips the monitor once the instance exists. The locked check stops two
     * threads that both saw null from building two loaders with separate caches.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** The cache key of a downloaded image: its url and kind, "url@type". */
    public static String buildCacheKey(String url, int type, long targetId, long sourceId, long msgId, int flag,
                                       int cutCount) {
        // Only url and type make up the key, so two images with the same url and type share one
        // cache entry whatever the ids, flag or cut count are. For example, url u with type 2
        // gives "u@2".
        return url + "@" + type;
    }

    // ---- the memory cache ----

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Null keys, null bitmaps and recycled bitmaps are dropped, so the cache is never handed a
        // bitmap that can no longer be drawn.
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            memoryCache.put(key, bitmap);
        }
    }

    /** From the memory cache, or from the soft cache it evicted into. */
    Bitmap getBitmapFromMemoryCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memoryCache.get(key);
        // A recycled bitmap in the memory cache counts as a miss, and the soft cache is tried
        // next.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        // The lock covers lookup, removal and re-insertion so that two threads can't both take the
        // same soft entry. A hit moves back into the memory cache, so the next lookup finds it
        // there.
        synchronized (softCache) {
            SoftReference<Bitmap> ref = softCache.get(key);
            // The garbage collector may already have cleared the soft reference, which gives null
            // here.
            bitmap = ref == null ? null : ref.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                softCache.remove(key);
                memoryCache.put(key, bitmap);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * This and getBitmap do the same two-level lookup as getBitmapFromMemoryCache, but are public
     * for callers outside the package.
     */
    public Bitmap getBitmapFromCache(String key) {
        return getBitmapFromMemoryCache(key);
    }

    public Bitmap getBitmap(String key) {
        return getBitmapFromMemoryCache(key);
    }

    // ---- keyed requests ----

    void logDebug(String msg, String key) {
        LogUtil.d(TAG, msg + " " + key);
    }

    /** A request is outdated once its view has been handed another key. */
    boolean isRequestOutdated(ImageRequest request) {
        // A request without a view is never outdated. With a view, it is outdated when the view's
        // latest key differs or the view has no entry at all, so a late load can't overwrite a
        // newer image.
        if (request.imageView == null) {
            return false;
        }
        synchronized (pendingKeys) {
            String current = pendingKeys.get(request.imageView);
            return current == null || !current.equals(request.key);
        }
    }

    /**
     * Reads the image of the key's source: a file on the device, or a url's copy in the disk
     * cache. Without either the result says not found (the image is to be downloaded).
     */
    LoadResult loadImage(ImageRequest request) {
        LoadResult result = new LoadResult(this);
        String source = request.key;
        // Only the part before the first '@' is the source: "/sdcard/a.jpg@2" gives
        // "/sdcard/a.jpg", and a key without '@' is used whole.
        int at = source.indexOf('@');
        if (at >= 0) {
            source = source.substring(0, at);
        }
        File file = new File(source);
        // A source that is not a file on the device is treated as a url and looked up in the web
        // loader's disk cache, which gives null when there is no loader or the url is empty.
        if (!file.isFile()) {
            file = getDiskCacheFile(source);
        }
        if (file == null || !file.isFile()) {
            result.resultCode = RESULT_NOT_FOUND;
            return result;
        }
        try {
            // Decodes at full size. An OutOfMemoryError is caught and logged, ToastUtil.freeMemory
            // is called, and the bitmap is left null.
            result.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decode " + file, e);
            ToastUtil.freeMemory();
        }
        // A file that decodes to no bitmap is reported the same way as a missing file.
        result.resultCode = result.bitmap != null ? RESULT_OK : RESULT_NOT_FOUND;
        return result;
    }

    private void display(ImageRequest request) {
        if (request.imageView == null) {
            return;
        }
        // The key is recorded before anything else, so that an earlier request still loading for
        // this view counts as outdated from now on.
        synchronized (pendingKeys) {
            pendingKeys.put(request.imageView, request.key);
        }
        // A cache hit is shown at once on the calling thread, with no placeholder and no task.
        Bitmap cached = getBitmapFromMemoryCache(request.key);
        if (cached != null) {
            request.imageView.setImageBitmap(cached);
            return;
        }
        // A placeholder id of 0 or less means no placeholder, and the view keeps its current image
        // while loading.
        if (request.placeholderResId > 0) {
            request.imageView.setImageResource(request.placeholderResId);
        }
        // A cache miss is read on one of the executor's threads rather than on the caller's.
        executor.execute(new PhotoLoadTask(this, request));
    }

    /**
     * Shows the app's own image of the key "source@type", with the thumbnail kind thumbType
     * standing in while it is missing.
     */
    public void displayImage(String source, int type, ImageView imageView, int thumbType, long targetId, int width,
                             int height, boolean isRound, String tag) {
        // A null view or an empty source does nothing, and the view is left untouched.
        if (imageView == null || TextUtils.isEmpty(source)) {
            return;
        }
        // The key is source@type: source "/sdcard/a.jpg" with type 1 gives "/sdcard/a.jpg@1", the
        // form that loadImage splits again.
        ImageRequest request = new ImageRequest(this, source + "@" + type, imageView, type, targetId, tag);
        request.thumbType = thumbType;
        // The larger side is kept, so 120 by 80 gives 120.
        request.thumbSize = Math.max(width, height);
        display(request);
    }

    // ---- web images ----

    private static HttpImageLoader web() {
        return HttpImageLoader.getInstance();
    }

    private static boolean isWebUrl(String url) {
        return StringUtils2.isUrl(url) || (url != null && url.startsWith("file://"));
    }

    /** The url's image into the view, the resource while it loads and when there is none. */
    private void show(String url, ImageView imageView, int defaultResId) {
        if (imageView == null) {
            return;
        }
        HttpImageLoader loader = web();
        // Without a usable url or loader, only the default is set. With a default of 0, the view
        // keeps whatever it showed before.
        if (!isWebUrl(url) || loader == null) {
            if (defaultResId != 0) {
                imageView.setImageResource(defaultResId);
            }
            return;
        }
        // A nonzero default is handed on so that the web loader can use it; with 0, the plain
        // display is used instead.
        if (defaultResId != 0) {
            loader.displayWithResource(url, imageView, defaultResId);
        } else {
            loader.displayPlain(url, imageView);
        }
    }

    /** The image view a header wrapper shows its picture in: the view itself or its first one. */
    private static ImageView imageViewOf(View view) {
        // Searches depth first in child order and returns the first ImageView found. It returns
        // null when there is none, and show then does nothing.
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

    public void displayImage(String url, ImageView imageView) {
        show(url, imageView, 0);
    }

    public void displayImage(String url, ImageView imageView, int defaultResId) {
        show(url, imageView, defaultResId);
    }

    /**
     * The listeners go straight to the web loader, so they are never called when the loader is
     * unavailable or the view is null.
     */
    public void displayImage(String url, ImageView imageView, ImageLoadingListener listener,
                             ImageLoadingProgressListener progressListener) {
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayWithListeners(url, imageView, listener, progressListener);
        }
    }

    /** A person's or group's head: url, default resource, view, id, round, log tag. */
    public void displayImage(String url, int defaultResId, ImageView imageView, long id, boolean isRound, String tag) {
        show(url, imageView, defaultResId);
    }

    public void displayImageWithDefault(String url, ImageView imageView, int defaultResId) {
        show(url, imageView, defaultResId);
    }

    public void displayHead(String url, int defaultResId, ImageView imageView, long id, boolean isRound, String tag) {
        show(url, imageView, defaultResId);
    }

    /** The head image, else the head url, else the default. */
    public void displayHead(String headImage, String headUrl, int defaultResId, ImageView imageView, long id,
                            boolean isRound, String tag) {
        // headUrl is used whenever headImage is not a web url, even when headUrl is not one
        // either; in that case show sets the default. For example, a local path and an empty
        // headUrl give defaultResId.
        show(isWebUrl(headImage) ? headImage : headUrl, imageView, defaultResId);
    }

    /** A topic's head: its image, else the topic default (the second resource) over the first. */
    public void displayHead(String headImage, int defaultResId, int fallbackResId, ImageView imageView, long id,
                            boolean isRound, String tag) {
        // With a web head image, defaultResId goes to the loader. Otherwise show finds no url and
        // sets fallbackResId instead.
        show(headImage, imageView, isWebUrl(headImage) ? defaultResId : fallbackResId);
    }

    public void displayTopicHead(String headImage, int defaultResId, int fallbackResId, ImageView imageView, long id,
                                 boolean isRound, String tag) {
        displayHead(headImage, defaultResId, fallbackResId, imageView, id, isRound, tag);
    }

    public void displayGroupHead(String url, String title, int defaultResId, ImageView imageView, long gid,
                                 boolean isRound, String tag) {
        show(url, imageView, defaultResId);
    }

    /**
     * Uses the loader's online head display with no default resource, so nothing is set when the
     * loader is missing.
     */
    public void displayHeadImage(String url, ImageView imageView) {
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayHeadOnline(url, imageView);
        }
    }

    public void displayHeadImage(String url, int defaultResId, View view, long id, boolean isRound, String tag) {
        // A view with no ImageView inside gives null, and show then returns without touching
        // anything.
        show(url, imageViewOf(view), defaultResId);
    }

    public void displayHeadIcon(String url, int defaultResId, ImageView imageView, long id, boolean isRound,
                                String tag) {
        show(url, imageView, defaultResId);
    }

    public void displayUserHead(String url, int defaultResId, ImageView imageView, long id, boolean isRound,
                                String tag) {
        show(url, imageView, defaultResId);
    }

    public void loadHeadImage(String url, int defaultResId, View view, long id, boolean isRound, String tag) {
        show(url, imageViewOf(view), defaultResId);
    }

    public void loadAvatar(String url, int defaultResId, ImageView imageView, long id, boolean isRound, String tag) {
        show(url, imageView, defaultResId);
    }

    public void loadImage(String url, int defaultResId, View view, long id, boolean isRound, String tag) {
        show(url, imageViewOf(view), defaultResId);
    }

    /** A group's avatar: its own image when it has one, else the avatar key's. */
    public void loadImage(String url, String avatarKey, int defaultResId, View view, long version, boolean isRound,
                          String tag) {
        // avatarKey is passed to show as the url, so it loads only when it is itself a web url;
        // otherwise the default is shown.
        show(isWebUrl(url) ? url : avatarKey, imageViewOf(view), defaultResId);
    }

    /**
     * Same checks as displayStaffHead, but uses the loader's public-account head display;
     * displayPublicAvatar ends here too.
     */
    public void displayPublicHead(String url, View view) {
        HttpImageLoader loader = web();
        ImageView imageView = imageViewOf(view);
        if (loader != null && imageView != null) {
            loader.displayHeadPublic(url, imageView);
        }
    }

    public void displayPublicAvatar(String url, View view) {
        displayPublicHead(url, view);
    }

    /**
     * displayStaffAvatar, loadStaffHead, loadAvatar(url, view), loadHead and load all end here.
     */
    public void displayStaffHead(String url, View view) {
        ImageView imageView = imageViewOf(view);
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayHeadOnline(url, imageView);
        }
    }

    public void displayStaffAvatar(String url, View view) {
        displayStaffHead(url, view);
    }

    public void loadStaffHead(String url, View view) {
        displayStaffHead(url, view);
    }

    public void loadAvatar(String url, View view) {
        displayStaffHead(url, view);
    }

    public void loadHead(String url, View view) {
        displayStaffHead(url, view);
    }

    /** The avatar drawn from the name alone. */
    public void loadAvatarPlain(String name, View view) {
        ImageView imageView = imageViewOf(view);
        if (imageView != null) {
            // Before layout getWidth is 0, so the dip2px value for 40 sets the size. The bitmap is
            // square and is drawn on the calling thread.
            int size = Math.max(imageView.getWidth(), ToastUtil.dip2px(40f));
            imageView.setImageBitmap(ImageUtil.createLetterAvatar(0L, name, size, size));
        }
    }

    public void load(String url, ImageView imageView) {
        // An ImageView is a View, so this reaches imageViewOf, which returns it unchanged.
        displayStaffHead(url, imageView);
    }

    /**
     * displayIcon ends here as well.
     */
    public void displayEappLogo(String url, ImageView imageView) {
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayEapp(url, imageView);
        }
    }

    public void displayIcon(String url, ImageView imageView) {
        displayEappLogo(url, imageView);
    }

    public void loadAppLogo(String url, ImageView imageView) {
        // Same checks as displayEappLogo, but uses the loader's rounded display.
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayRoundedEapp2(url, imageView);
        }
    }

    public void displayLogo(String url, ImageView imageView) {
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayCorpLogo(url, imageView);
        }
    }

    public void display(String url, ImageView imageView) {
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayMedals(url, imageView);
        }
    }

    /** A thumbnail of the file server image at url, asked for with the size and format given. */
    public void display(String url, String width, String height, String format, ImageView imageView) {
        // Appends the size with '&' when the url already has a query and with '?' otherwise. For
        // example, "pic.jpg" with 200, 200 and "jpg" gives "pic.jpg?size=200,200,jpg". url must
        // not be null.
        String sized = url + (url.contains("?") ? "&" : "?") + "size=" + width + "," + height + "," + format;
        loadThumbnail(sized, imageView);
    }

    public void loadImage(String url, ImageView imageView) {
        displayImage(url, imageView);
    }

    /**
     * Cover, grid and sub images all share the thumbnail display.
     */
    public void loadCoverImage(String url, ImageView imageView) {
        loadThumbnail(url, imageView);
    }

    public void loadGridImage(String url, ImageView imageView) {
        loadThumbnail(url, imageView);
    }

    public void loadSubImage(String url, ImageView imageView) {
        loadThumbnail(url, imageView);
    }

    public void loadThumbnail(String url, ImageView imageView) {
        HttpImageLoader loader = web();
        if (loader != null && imageView != null) {
            loader.displayThumbnail(url, imageView);
        }
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        // Passes on a null progress listener.
        loadImage(url, listener, null);
    }

    public void loadImage(String url, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // Loads without a view; the listener hears nothing when the web loader is unavailable.
        HttpImageLoader loader = web();
        if (loader != null) {
            loader.loadImageWithProgress(url, listener, progressListener);
        }
    }

    public void loadImage(final String url, final ImageListener listener, ImageLoadingProgressListener progressListener) {
        // Adapts the library's listener to ImageListener and reports the url given here, not the
        // uri the library passes back. With a null listener the result is simply dropped.
        loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onResponse(loadedImage, url);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onError(url);
                }
            }
        }, progressListener);
    }

    /** A bitmap of the url for a notification; null when it can't be had now. */
    public Bitmap loadBitmap(String url, int chatType, long targetId, String name) {
        HttpImageLoader loader = web();
        // Returns null at once for a non-web url or when there is no loader; otherwise it returns
        // whatever loadBitmapSync gives.
        if (loader == null || !isWebUrl(url)) {
            return null;
        }
        return loader.loadBitmapSync(url);
    }

    /** Saves the url's image to the phone's gallery. */
    public void saveImage(final String url, final SaveCallback callback) {
        // Saving happens inside the load callback. insertImage returns null when the gallery
        // insert fails, so saved is true only for a non-null result, titled with the url's file
        // name. A missing bitmap or context, or a failed load, reports false.
        loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                boolean saved = false;
                if (loadedImage != null && HiApplication.context != null) {
                    saved = MediaStore.Images.Media.insertImage(HiApplication.context.getContentResolver(),
                            loadedImage, FileUtil3.getFileNameFromUrl(url), null) != null;
                }
                if (callback != null) {
                    callback.onSaved(saved);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onSaved(false);
                }
            }
        }, null);
    }

    public File getDiskCacheFile(String url) {
        HttpImageLoader loader = web();
        // Gives null when there is no loader or the url is empty; loadImage relies on this to tell
        // that an image is not yet downloaded.
        return loader == null || TextUtils.isEmpty(url) ? null : loader.getCachedFile(url);
    }

    /** Lets paused web image loading go on. */
    public void resume() {
        // Fully qualified because this class shares the library class's simple name, and resume is
        // called only once the library is initialised.
        com.nostra13.universalimageloader.core.ImageLoader web =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (web.isInited()) {
            web.resume();
        }
    }

    // ---- sizes ----

    private static DisplayMetrics metrics() {
        // Needs HiApplication.context to be set; the screen sizes are read fresh on every call.
        return HiApplication.context.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getThumbnailSize() {
        return THUMBNAIL_SIZE;
    }

    public int getThumbnailQuality() {
        return THUMBNAIL_QUALITY;
    }

    public int getCompressSize() {
        return COMPRESS_SIZE;
    }

    public int getCompressQuality() {
        return COMPRESS_QUALITY;
    }
}
