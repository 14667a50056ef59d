/*
 * Static helpers that turn the byte or fragment counts of an ImageTask into percentages, record
 * progress on task.report and pass it to the task's listeners. progressListener receives the
 * percent together with a key built from the chat message fields. response receives an ImageResult
 * carrying the rounded percent and task.request. The download, upload and cancel helpers act only
 * on tasks of type 1 or 2.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;

import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.image.ImageTask;

/**
 * 图片进度工具类
 */
public class ImageProgressHelper {

    /**
     * 上报进度
     * @param task ImageTask实例
     * @param transferredBytes 进度字节数
     * @param totalBytes 总字节数
     */
    public static void reportProgress(ImageTask task, int transferredBytes, int totalBytes) {
        // Raw bytes go into task.report only when direction is 1. The listener gets a truncated
        // percent: 150 of 400 bytes gives 37.5, which becomes 37.
        if (task.direction == 1) {
            task.report.setProgress(transferredBytes);
        }
        ChatMessage2 message = task.msgSend;
        String key = message.getChatType() + message.getTargetId() + message.getMsgId() + String.valueOf(message.getSubId()) + message.getCutCount();
        if (task.progressListener != null && !TextUtils.isEmpty(key)) {
            task.progressListener.onProgress((int)((float)transferredBytes / totalBytes * 100), key);
        }
    }

    /**
     * 根据命令和任务表示，判断当前任务是否能被中断/取消
     * @param command 命令
     * @param task ImageTask实例
     */
    public static boolean isCancelable(short command, ImageTask task) {
        // A null task short-circuits to false before task.type is read; otherwise the command must
        // be 37 and the task not yet canceled.
        boolean findCancelable = ((command == 37)
                    && task != null && !task.isCanceled());
        return findCancelable && ((task.type == 1) || (task.type == 2));
    }

    /**
     * 进行进度提醒（图片下载进度）
     * @param task 当次图片任务
     * @param transferredBytes 已处理字节数
     * @param totalBytes 总字节数
     */
    public static void reportDownloadProgress(ImageTask task, int transferredBytes, int totalBytes) {
        if (!isTrackable(task)) {
            return;
        }

        // Unlike reportProgress, bytes are stored only for direction 0; canceled tasks and types
        // other than 1 and 2 were already filtered out by isTrackable.
        if (task.direction == 0) {
            task.report.setProgress(transferredBytes);
        }

        // The listener gets a rounded percent: 2 of 3 bytes gives 0.667, which becomes 67.
        float progress = (float) transferredBytes / totalBytes;
        ImageResponseListener listener = task.response;
        if (listener != null) {
            ImageResult response = new ImageResult(Math.round(progress * 100));
            response.setImageRequest(task.request);
            listener.onImageResponse(response);
        }
    }

    /**
     * 上报进度(图片上传进度)
     * @param task 当次图片任务
     * @param transferredBytes 已处理字节数
     * @param totalBytes 总字节数
     */
    public static void reportUploadProgress(ImageTask task, int transferredBytes, int totalBytes) {
        // Only the type is checked here, so a canceled task still reports, and the bytes are
        // stored on report whatever the direction.
        if (task.type != 1 && task.type != 2) {
            return;
        }

        task.report.setProgress(transferredBytes);

        float progress = (float) transferredBytes * 100 / (float) totalBytes;

        ImageResponseListener listener = task.response;
        if (listener == null) {
            return;
        }
        ImageResult response = new ImageResult(Math.round(progress));
        response.setImageRequest(task.request);
        listener.onImageResponse(response);
    }

    /**
     * 计算上传进度
     */
    public static void calculateUploadProgress(ImageTask task) {
        if (task.direction != 1) {
            LogUtil.e("ImageProgressUtil", "warning: attempt to calculate upload progress on a downloading image");
            return;
        }
        int count = 0;
        // Progress is the share of fragments marked done, truncated: 1 of 3 gives 33.33, which
        // becomes 33. That percent, not a byte count, is what gets stored on report.
        for (boolean flag : task.fragDone) {
            if (flag) {
                count ++;
            }
        }
        float fpro = ((float)count / (float)task.fragDone.length) * 100;
        int pro = Float.valueOf(fpro).intValue();
        task.report.setProgress(pro);
        ChatMessage2 message = task.msgSend;
        String key = message.getChatType() + message.getTargetId() + message.getMsgId() + String.valueOf(message.getSubId()) + message.getCutCount();
        if (task.progressListener != null && !TextUtils.isEmpty(key)) {
            task.progressListener.onProgress(pro, key);
        }
    }

    /**
     * 判断当前任务是否需要跟踪进度
     */
    private static boolean isTrackable(ImageTask task) {
        boolean originalImage = (task.type == 1) || (task.type == 2);
        return (!task.isCanceled() && originalImage);
    }

}
