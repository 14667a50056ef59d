/*
 * Runnable that deletes one downloaded file's row from the file list database, looked up by that
 * file's primary key, when it is run.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.HttpDownloadFile;
import com.baidu.hi.file.db.FileListDBUtil;

class AgentIdHolder$1 implements Runnable {
    final HttpDownloadFile file;
    final AgentIdHolder outer;

    AgentIdHolder$1(final AgentIdHolder agent, final HttpDownloadFile file) {
        this.outer = agent;
        this.file = file;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().deleteFile(file.getPrimaryKey());
    }
}
