/*
 * Keeps the bean itself, so the record written is the bean's state when run executes, passed to
 * FileListDBUtil.replaceEntity.
 */
package com.baidu.hi.logic;

import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;

/**
 * Writes one file record to the file list database, away from the calling thread.
 */
class SaveFileTask implements Runnable {
    private final FileDataBean item;

    SaveFileTask(FileDataBean item) {
        this.item = item;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().replaceEntity(item);
    }
}
