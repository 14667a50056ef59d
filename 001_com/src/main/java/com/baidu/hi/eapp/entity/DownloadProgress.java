/*
 * Tracks one agent's download or install task: which agent, which task kind, and how far it has
 * got.
 */
package com.baidu.hi.eapp.entity;

public class DownloadProgress {
    /** Kinds of task kept in state: fetch the package, or install one already fetched. */
    public static final int DOWNLOAD = 1;
    public static final int INSTALL = 2;

    /**
     * Public so the download manager can read it directly as the key when it stores the task.
     */
    public long agentId;
    private int state;
    /**
     * Holds -1 until a progress value is given, both through the no-arg constructor and by
     * default.
     */
    private int progress = -1;


    public DownloadProgress() {
    }

    public DownloadProgress(long agentId, int state, int progress) {
        this.agentId = agentId;
        this.state = state;
        this.progress = progress;
    }

    public long getAgentId() {
        return agentId;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
