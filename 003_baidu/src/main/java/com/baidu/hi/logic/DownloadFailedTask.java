/*
 * Keeps the HttpDownloadFile itself, so its primary key is read when run executes, not at
 * construction; run then deletes that row.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.db.FileListDBUtil;

/**
 * Removes the database row of a file whose download failed, keyed by its primary key.
 */
class DownloadFailedTask implements Runnable {
    private final HttpDownloadFile file;

    DownloadFailedTask(HttpDownloadFile file) {
        this.file = file;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().deleteFile(file.getPrimaryKey());
    }
}
