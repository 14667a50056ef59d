/*
 * Callback pair for a cloud transfer: onResult delivers the final transaction code, and onProgress
 * delivers each progress value, each with its task.
 */
package com.baidu.hi.cloud.transfer;

import com.baidu.hi.cloud.entity.CloudFileTask;
import com.baidu.hi.file.transaction.TRANSACTION_CODE;

/**
 * 回调接口
 */
public interface CloudTransferListener {
    public void onResult(TRANSACTION_CODE result, final CloudFileTask cloudFileTask);

    public void onProgress(int progress, final CloudFileTask cloudFileTask);
}
