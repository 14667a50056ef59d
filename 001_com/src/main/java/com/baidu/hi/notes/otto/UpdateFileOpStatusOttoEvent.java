/*
 * Mutable event carrying a FileProxyLogic.TransferStatus for a file operation; the status is null
 * until setFileOpStatus is called, so subscribers must check for null.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.notes.logic.FileProxyLogic;

/**
 *  更新文件操作状态事件
 */
public class UpdateFileOpStatusOttoEvent extends BaseEvent {
    private FileProxyLogic.TransferStatus mFileOpStatus;

    public FileProxyLogic.TransferStatus getFileOpStatus() {
        return mFileOpStatus;
    }

    public void setFileOpStatus(FileProxyLogic.TransferStatus status) {
        mFileOpStatus = status;
    }
}
