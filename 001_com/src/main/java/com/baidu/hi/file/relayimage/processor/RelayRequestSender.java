/*
 * Base task that sends a relay request and waits on a latch after each send, retrying under the
 * policy installed by its constructor.
 */
package com.baidu.hi.file.relayimage.processor;

import com.baidu.hi.file.ResultFileTask;
import com.baidu.hi.file.relayimage.request.RelayRequest;
import com.baidu.hi.utils.LogUtil;

/**
 * 飞鹰相关请求发送
 */
abstract class RelayRequestSender<T> extends ResultFileTask<T> {

    RelayRequestSender() {
        this.setTransferConfig(new RelayRequestConfig());
    }

    /**
     * Each pass resets the latch, fires load and waits, returning true as soon as the task is no
     * longer pending; otherwise it consumes one retry and loops, returning false once
     * getRetriesLeft reaches 0.
     */
    boolean sendRequest(final RelayRequest request) {
        while (getTransferConfig().getRetriesLeft() > 0) {
            if (request != null) {
                // 重置latch
                initLatch();
                // 发送request
                request.load();

                try {
                    await();
                } catch (InterruptedException ex) {
                    LogUtil.e(getFileKey(), "sendRelayImageRequest exception.", ex);
                }

                if (!isPending()) {
                    LogUtil.i(getFileKey(), "sendRelayImageRequest request: " + request.getRequestName() + " receive result: " + getResult());
                    return true;
                }
            }

            getTransferConfig().consumeRetry();
            LogUtil.i(getFileKey(), "sendRelayImageRequest network timeout, request: " + request.getRequestName());
        }
        LogUtil.i(getFileKey(), "sendRelayImageRequest retry timeout, request: " + request.getRequestName());
        return false;
    }
}
