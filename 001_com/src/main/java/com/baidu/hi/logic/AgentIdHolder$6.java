/*
 * Runnable that writes one FileDataBean into the file list database through the shared instance's
 * replaceEntity when it is run.
 */
package com.baidu.hi.logic;

import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.db.FileListDBUtil;

class AgentIdHolder$6 implements Runnable {
    final AgentIdHolder outer;
    final FileDataBean fileData;

    AgentIdHolder$6(final AgentIdHolder agent, final FileDataBean fileData) {
        this.outer = agent;
        this.fileData = fileData;
    }

    @Override
    public void run() {
        FileListDBUtil.getInstance().replaceEntity(fileData);
    }
}
