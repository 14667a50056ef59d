/*
 * Download end callback whose handler does nothing with the finished task.
 */
package com.baidu.hi.logic;

class AgentIdHolder$5 implements AgentIdHolder.HttpDownloadCallback {
    final AgentIdHolder outer;

    AgentIdHolder$5(final AgentIdHolder agent) {
        this.outer = agent;
    }

    @Override
    public void onDownloadEnd(final Object object) {

    }
}
