/*
 * Callback for a transfer: a start carrying the file id, percentage progress, and a final result
 * code with the file id.
 */
package com.baidu.hi.file.fileshare.callback;

import com.baidu.hi.file.transaction.TRANSACTION_CODE;

public interface FShareProgressListener {
    void onStart(String fid);

    void onProgress(int percent);

    void onTransactionResult(TRANSACTION_CODE code, String fid);
}
