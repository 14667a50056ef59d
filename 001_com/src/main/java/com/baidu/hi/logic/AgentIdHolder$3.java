/*
 * Runnable that sets the file list database status of the entry for one file path to 2 when it is
 * run.
 */
package com.baidu.hi.logic;

import com.baidu.hi.file.db.FileListDBUtil;

class AgentIdHolder$3 implements Runnable {
    final AgentIdHolder outer;
    final String filePath;

    AgentIdHolder$3(final AgentIdHolder agent, final String filePath) {
        this.outer = agent;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().updateStatus(filePath, 2);
    }
}
