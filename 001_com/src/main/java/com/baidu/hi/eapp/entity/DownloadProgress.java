package com.baidu.hi.eapp.entity;

public class DownloadProgress {
    public long agentId;
    private int state;
    /**
     * Stays -1 until a progress is set. A default-built object also keeps state 0.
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
