package com.baidu.hi.image;

import android.graphics.Bitmap;

import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.request.ImageRequest;
import com.baidu.hi.transfer.listener.ImageResponseListener;
import com.baidu.hi.transfer.listener.ProgressInfo;
import com.baidu.hi.utils.FileUtil2;

/**
 * Starts image downloads for the image cache: each kind of image goes to ImageLoader's matching
 * request, and the loader's results are told to the cache's listener (progress as progress,
 * success or failure as the end of the download).
 */
public class ImageManager {

    private static volatile ImageManager instance;

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        if (instance == null) {
            synchronized (ImageManager.class) {
                if (instance == null) {
                    instance = new ImageManager();
                }
            }
        }
        return instance;
    }

    /** 原图 */
    public void downloadImage(ImageRequest request, ImageResponseListener listener) {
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
                if (listener == null || (imageResult != null && imageResult.getResultCode() == 2)) {
                    return;
                }
                boolean ok = imageResult != null && imageResult.isSuccess();
                listener.onRequestFinish(ok, request.fileFullName, ok ? imageResult.getBitmap() : null, request.targetId);
            }
        });
    }

    /**
     * Saves the bitmap as a PNG file named name under dir.
     */
    public boolean saveBitmap(String dir, Bitmap bitmap, String name) {
        return bitmap != null && FileUtil2.saveBitmap(bitmap, dir + name) == 1;
    }

    private static com.baidu.hi.image.callback.ImageResponseListener relay(final ImageResponseListener listener) {
        return new com.baidu.hi.image.callback.ImageResponseListener() {
            @Override
            public void onImageResponse(ImageResult imageResult) {
                if (listener == null) {
                    return;
                }
                if (imageResult != null && imageResult.getResultCode() == 2) {
                    listener.onDownloadProgress(new ProgressInfo());
                } else {
                    listener.onImageResponse();
                }
            }
        };
    }
}
