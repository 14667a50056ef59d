/*
 * Only the stored status changes: run writes 2 through FileListDBUtil.updateStatus and does not
 * touch a running transfer.
 */
package com.baidu.hi.logic;

import com.baidu.hi.file.db.FileListDBUtil;

/**
 * Stores status 2 (paused) for the file row of this key, away from the calling thread.
 */
class PauseTask implements Runnable {
    private final String fileKey;

    PauseTask(String fileKey) {
        this.fileKey = fileKey;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().updateStatus(fileKey, 2);
    }
}
