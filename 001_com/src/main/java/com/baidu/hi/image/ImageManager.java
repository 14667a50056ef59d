/*
 * Routes each kind of image download to the matching ImageLoader request, wrapping the caller's
 * transfer listener with relay so that a loader result with code 2 becomes a progress call and any
 * other result becomes a completion call. The single instance is created lazily with
 * double-checked locking. request and loadWithCallback deliver one final outcome instead. request
 * reports head-icon results with the request's name and target id. loadWithCallback fetches mode-8
 * requests over HTTP into the image cache directory and builds the ImageResult itself.
 */
package com.baidu.hi.image;

import android.graphics.Bitmap;

import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.transfer.listener.ImageResponseListener;
import com.baidu.hi.transfer.listener.ProgressInfo;
import com.baidu.hi.common.Constant;
import com.baidu.hi.http.DownloadListener;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.utils.FileUtil2;
import com.baidu.hi.utils.FileUtil3;

/**
 * Starts image downloads for the image cache: each kind of image goes to ImageLoader's matching
 * request, and the loader's results are told to the cache's listener (progress as progress,
 * success or failure as the end of the download).
 */
public class ImageManager {

    /**
     * Volatile, so a thread that sees a non-null value through the unlocked first check also sees
     * a fully constructed object.
     */
    private static volatile ImageManager instance;

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                // The second check under the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    /** 原图 */
    public void downloadImage(ImageRequest request, ImageResponseListener listener) {
        // Every download method wraps its listener the same way, so callers get the same progress
        // and completion callbacks whichever size or kind they ask for.
        ImageLoader.getInstance().requestFullImage(request, relay(listener));
    }

    /** 大图 */
    public void downloadLargeImage(ImageRequest request, ImageResponseListener listener) {
        ImageLoader.getInstance().requestImage(request, relay(listener));
    }

    /** 聊天缩略图 */
    public void downloadThumbnail(ImageRequest request, ImageResponseListener listener) {
        ImageLoader.getInstance().requestThumbnail(request, relay(listener));
    }

    /** 头像 */
    public void downloadHeadIcon(ImageRequest request, ImageResponseListener listener) {
        ImageLoader.getInstance().requestAvatarHead(request, relay(listener));
    }

    /** 聊天里的图片与表情 */
    public void downloadChatImage(ImageRequest request, ImageResponseListener listener) {
        ImageLoader.getInstance().requestCustomSticker(request, relay(listener));
    }

    /**
     * Downloads a head icon and tells the listener once, with the request's name and target id.
     */
    public void request(final ImageRequest request, final ImageRequest.ImageRequestListener listener) {
        ImageLoader.getInstance().requestAvatarHead(request, new com.baidu.hi.image.callback.ImageResponseListener() {
            @Override
            public void onImageResponse(ImageResult imageResult) {
                // Results with code 2 are skipped, so the listener is told only once. A null
                // result is not skipped and is reported as a failure with no bitmap.
                if (listener == null || (imageResult != null && imageResult.getResultCode() == 2)) {
                    return;
                }
                boolean ok = imageResult != null && imageResult.isSuccess();
                // ok is true only when imageResult is non-null, so getBitmap is never called on
                // null.
                listener.onRequestFinish(ok, request.fileFullName, ok ? imageResult.getBitmap() : null, request.targetId);
            }
        });
    }

    /**
     * Fetches a picture known by its web address (mode 8: the address is the request's referer)
     * into the image cache, named by the md5 of the address, and tells the listener once whether
     * it arrived. Any other request is a chat image, asked for by name as a large image.
     */
    public void loadWithCallback(final ImageRequest request,
                                 final com.baidu.hi.image.callback.ImageResponseListener listener) {
        // Requests that are not mode 8, or that have a null or empty referer, go to requestImage
        // with the listener unwrapped. That listener then sees every loader result directly,
        // including ones with code 2.
        if (request.mode != 8 || request.referer == null || request.referer.isEmpty()) {
            ImageLoader.getInstance().requestImage(request, listener);
            return;
        }
        // The file name is the md5 of the address, so the same address always maps to the same
        // cache file and a repeat fetch reuses that name.
        HttpClientMgr.getInstance().downloadFile(request.referer, Constant.IMAGE_CACHE_DIR,
                FileUtil3.md5(request.referer), new DownloadListener() {
                    @Override
                    public void onProgress(long offset, long count) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void receive(String json) {
                        // Any received body counts as success; the json text is not inspected.
                        tell(true);
                    }

                    @Override
                    public void fail(int code, String response) {
                        tell(false);
                    }

                    // Builds a new ImageResult that carries only the original request and a
                    // success or failure mark; no bitmap is set, so the listener must read the
                    // file itself.
                    private void tell(boolean success) {
                        if (listener == null) {
                            return;
                        }
                        ImageResult result = new ImageResult();
                        result.setImageRequest(request);
                        if (success) {
                            result.markSuccess();
                        } else {
                            result.markFailure();
                        }
                        listener.onImageResponse(result);
                    }
                });
    }

    /**
     * Saves the bitmap as a PNG file named name under dir.
     */
    public boolean saveBitmap(String dir, Bitmap bitmap, String name) {
        // A null bitmap returns false without touching the file system. Otherwise the result is
        // true only when FileUtil2 returns 1. dir and name are joined with no separator, so dir
        // must end with one.
        return bitmap != null && FileUtil2.saveBitmap(bitmap, dir + name) == 1;
    }

    private static com.baidu.hi.image.callback.ImageResponseListener relay(final ImageResponseListener listener) {
        return new com.baidu.hi.image.callback.ImageResponseListener() {
            @Override
            public void onImageResponse(ImageResult imageResult) {
                // With a null listener every result is dropped, so the download methods accept a
                // null listener.
                if (listener == null) {
                    return;
                }
                if (imageResult != null && imageResult.getResultCode() == 2) {
                    // The ProgressInfo is new and empty, so no byte counts from the result reach
                    // the listener.
                    listener.onDownloadProgress(new ProgressInfo());
                } else {
                    listener.onImageResponse();
                }
            }
        };
    }
}
