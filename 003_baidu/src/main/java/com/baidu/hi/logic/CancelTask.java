/*
 * Holds only the file key, set once; each run deletes that key's row through the FileListDBUtil
 * singleton.
 */
package com.baidu.hi.logic;

import com.baidu.hi.file.db.FileListDBUtil;

/**
 * Removes the file list row of this file key, away from the calling thread.
 */
class CancelTask implements Runnable {
    private final String fileKey;

    CancelTask(String fileKey) {
        this.fileKey = fileKey;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().deleteFile(fileKey);
    }
}
