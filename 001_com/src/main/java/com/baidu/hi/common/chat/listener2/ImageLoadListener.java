/*
 * Applies image download results to the chat list's views, with all handling posted to the main
 * thread. Thumbnail results are cached and set on the bubble found by a composed tag. Other
 * results drive the progress bar, error icon and image view found by tags built from the file name
 * and the two prefixes, and they update the adapter's thumbnail status.
 */
package com.baidu.hi.common.chat.listener2;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ChatListAdapter;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.widget.ChatListView;

/**
 * 图片载入监听器
 */
public class ImageLoadListener implements ImageResponseListener {
    /**
     * Receives thumbnail status updates and is refreshed after a finished or failed download.
     */
    final ChatListAdapter adapter;
    /**
     * Prepended to the file name to form the progress bar's tag; errorKeyPrefix does the same for
     * the error icon.
     */
    final String progressKeyPrefix;
    final String errorKeyPrefix;
    /**
     * Views are found here by tag, so a view that no longer carries the expected tag is not found
     * and is skipped.
     */
    final ChatListView chatListView;

    /**
     * @param adapter adapter
     * @param chatListView 列表
     * @param progressKeyPrefix 进度条
     * @param errorKeyPrefix 错误图标
     */
    public ImageLoadListener(final ChatListAdapter adapter, final ChatListView chatListView,
                             final String progressKeyPrefix, final String errorKeyPrefix) {
        this.adapter = adapter;
        this.chatListView = chatListView;
        this.progressKeyPrefix = progressKeyPrefix;
        this.errorKeyPrefix = errorKeyPrefix;
    }

    @Override
    public void onImageResponse(final ImageResult imageResult) {
        // View and adapter work must run on the main thread, so the whole handling is posted
        // there.
        HiApplication.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                switch (imageResult.getImageRequest().displayImageType) {
                    case 5:
                        // 缩略图
                        if (imageResult.isSuccess() && imageResult.getBitmap() != null) {
                            int targetIDInt = (int) imageResult.getImageRequest().targetId;
                            String urlPath = imageResult.getImageRequest().fileFullName;
                            // A target id that is zero after the int cast, or an empty path, skips
                            // both caching and display.
                            if (targetIDInt != 0 && !StringUtils2.isNull(urlPath)) {
                                // The cache key is the path plus '@4', so 'a.jpg' is stored as
                                // 'a.jpg@4'.
                                String key = urlPath + ("@" + 4);
                                ImageLoader2.getInstance().putBitmap(key, imageResult.getBitmap());
                                // The bubble's tag is the key, size type, message id and
                                // cut count joined in this order. findViewWithTag only finds a
                                // view whose tag equals this exact string.
                                key = urlPath + imageResult.getImageRequest().sizeType
                                        + imageResult.getImageRequest().msgId
                                        + imageResult.getImageRequest().cutCount;
                                // With path 'a.jpg', size type 1, message id 42 and cut count 0,
                                // the tag is 'a.jpg1420'. A missing view is only logged.
                                final ImageView bigImageView = (ImageView) chatListView.findViewWithTag(key);
                                if (bigImageView != null) {
                                    bigImageView.setImageBitmap(imageResult.getBitmap());
                                    LogUtil.d("set_thumb_key", "imageview not null");
                                } else {
                                    LogUtil.d("set_thumb_key", "imageview null key->" + key);
                                }
                            }
                        }
                        break;
                    default:
                        // The file name alone tags the image view, and the prefixed forms tag its
                        // progress bar and error icon; any of the three may be missing.
                        String imageKey = imageResult.getImageRequest().fileFullName;
                        final ImageView imageView = (ImageView) chatListView.findViewWithTag(imageKey);
                        final ProgressBar progressBar =
                                (ProgressBar) (Object) chatListView.findViewWithTag(progressKeyPrefix + imageKey);
                        final View errorIcon = chatListView.findViewWithTag(errorKeyPrefix + imageKey);
                        // A code of -1 is a failure, 1 and 2 are handled below, and any other code
                        // changes nothing.
                        if (imageResult.getResultCode() != -1) {
                            switch (imageResult.getResultCode()) {
                                case 1:
                                    // 下载完成
                                    if (imageResult.getBitmap() == null || imageView == null) {
                                        return;
                                    }
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.GONE);
                                    }
                                    adapter.updateThumbnailStatus(imageKey, 1,
                                            imageResult.getImageRequest().msgType, true);
                                    imageView.setImageBitmap(imageResult.getBitmap());
                                    // The result drops its bitmap reference once the view holds
                                    // it.
                                    imageResult.setBitmap(null);
                                    adapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    // 下载进度
                                    if (progressBar != null) {
                                        progressBar.setVisibility(View.VISIBLE);
                                        progressBar.setProgress(imageResult.getProgress());
                                    }
                                    if (errorIcon != null) {
                                        errorIcon.setVisibility(View.GONE);
                                    }
                                    break;
                                default:
                            }
                        } else {
                            // 下载失败
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                if (imageView != null) {
                                    imageView.setImageResource(R.drawable.image_download_error);
                                }
                                adapter.updateThumbnailStatus(imageKey, 0,
                                        imageResult.getImageRequest().msgType, false);
                            }
                            if (errorIcon != null) {
                                errorIcon.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
    }
}
