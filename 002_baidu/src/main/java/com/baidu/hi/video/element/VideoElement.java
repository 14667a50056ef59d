package com.baidu.hi.video.element;

import com.baidu.hi.transfer.TransferListener;

/**
 * One step in a video transfer pipeline. start() does the work and reports through the listener by
 * index. postStart() runs afterwards.
 */
public abstract class VideoElement {

    private final ElementListener listener;
    private int mIndex;

    VideoElement(int index, ElementListener elementListener) {
        this.mIndex = index;
        this.listener = elementListener;
    }

    /**
     * 视频基础接口
     *
     * @param transferListener 视频上传逻辑
     * @return 上传结果
     */
    public abstract int start(TransferListener transferListener);

    /**
     * 基础监听者
     */
    ElementListener getListener() {
        return listener;
    }

    /**
     * Runs after start and may hand the running task on to the listener.
     *
     * @return result
     */
    public abstract int postStart(TransferListener transferListener);

    /**
     * Cancels this element.
     */
    public abstract void cancel();

    int getIndex() {
        return mIndex;
    }
}
