/*
 * Runnable that, when run, passes one file path to the file list database's deleteFile to drop
 * that entry.
 */
package com.baidu.hi.logic;

import com.baidu.hi.file.db.FileListDBUtil;

class AgentIdHolder$7 implements Runnable {
    final AgentIdHolder outer;
    final String filePath;

    AgentIdHolder$7(final AgentIdHolder agent, final String filePath) {
        this.outer = agent;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().deleteFile(filePath);
    }
}
