/*
 * Keeps app-wide tables keyed by agent id, held by a lazily created singleton: each agent's state
 * entity, its running download task and the progress bar showing it, plus one current state
 * entity. Callers put entries in, update state or progress through the agent id, and remove them
 * one table at a time or all together. Updates to an agent with no entry are silently ignored, and
 * the tables themselves are not synchronized.
 */
package com.baidu.hi.eapp.entity;

import android.support.v4.util.LongSparseArray;
import android.widget.ProgressBar;

import com.baidu.hi.utils.LogUtil;

/**
 * 下载管理
 */
public class EappDownloadManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile EappDownloadManager instance;
    /**
     * Each agent's state entity; putState, setState, getStateCode and hasState all read or write
     * this table.
     */
    private final LongSparseArray<EappEntity> agentStates = new LongSparseArray<>();
    /**
     * A single entity outside the tables; only setEappToCommon changes it by agent id, and
     * removeAll and clear leave it as it is.
     */
    private EappEntity currentState;
    /**
     * Running tasks by agent id; updateProgress changes only tasks already added here.
     */
    private final LongSparseArray<DownloadProgress> activeEapps = new LongSparseArray<>();
    /**
     * Progress bars by agent id, held by this singleton until removeProgressBar, removeAll or
     * clear drops them.
     */
    private final LongSparseArray<ProgressBar> progressBars = new LongSparseArray<>();

    private EappDownloadManager() {
        LogUtil.d("eappdetail-special", "activeEapps is created");
    }

    /**
     * Checks once without the lock and again inside it, so only the first callers pay for
     * synchronization and only one instance is built.
     */
    public static EappDownloadManager getInstance() {
        if (instance == null) {
            synchronized (EappDownloadManager.class) {
                if (instance == null) {
                    instance = new EappDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing when no entity was put for the agent; it never creates one.
     */
    public void setState(long agentId, int state) {
        EappEntity entity = agentStates.get(agentId);
        if ( entity!= null) {
            entity.setState(state);
        }
    }

    /**
     * Writes into the stored DownloadProgress object itself, so anyone holding that object sees
     * the new value.
     */
    public void updateProgress(long agentId, int progress) {
        DownloadProgress downloadProgress = activeEapps.get(agentId);
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }
    }

    public void bindProgressBar(long agentId, ProgressBar progressBar) {
        progressBars.put(agentId, progressBar);
    }

    public void addActiveEapp(DownloadProgress downloadProgress) {
        LogUtil.d("ActiveEapps", "-----add active eapp info-----agentId--->" + downloadProgress.getAgentId() + "-----");
        activeEapps.put(downloadProgress.agentId, downloadProgress);
    }

    public void removeState(long agentId) {
        agentStates.remove(agentId);
    }

    public EappEntity getStateEntry(long agentId) {
        return agentStates.get(agentId);
    }

    /**
     * Returns 0 both for an agent with no entity and for one whose state is 0; hasState tells
     * these apart.
     */
    public int getStateCode(long agentId) {
        EappEntity entity = agentStates.get(agentId);
        if ( entity != null) {
             return entity.getState();
        }
        return 0;
    }

    public void removeActiveEapp(long agentId) {
        LogUtil.d("ActiveEapps", "-----delete active eapp info-----agentId--->" + agentId + "-----");
        activeEapps.remove(agentId);
    }

    public DownloadProgress getActiveEapp(long agentId) {
        return activeEapps.get(agentId);
    }

    /**
     * Drops the agent from all three tables; the current state entity is kept.
     */
    public void removeAll(long agentId) {
        removeState(agentId);
        removeActiveEapp(agentId);
        removeProgressBar(agentId);
    }

    public boolean hasState(long agentId) {
        return agentStates.get(agentId) != null;
    }


    public void removeProgressBar(long agentId) {
        progressBars.remove(agentId);
    }

    public ProgressBar getProgressBar(long agentId) {
        return progressBars.get(agentId);
    }

    /**
     * Empties all three tables but leaves currentState set.
     */
    public void clear() {
        activeEapps.clear();
        agentStates.clear();
        progressBars.clear();
    }

    public void putState(EappEntity entry) {
        agentStates.put(entry.getAgentId(), entry);
    }

    public void setCurrentState(EappEntity currentState) {
        this.currentState = currentState;
    }

    public EappEntity getCurrentState() {
        return currentState;
    }

    /**
     * Stops following the agent's download: its state entity and task are dropped, so the install
     * callbacks, which check hasState, leave the download alone from then on. The bound progress
     * bar stays with its screen.
     */
    public void stopDownload(long agentId) {
        LogUtil.d("ActiveEapps", "-----stop download-----agentId--->" + agentId + "-----");
        removeState(agentId);
        removeActiveEapp(agentId);
    }

    /**
     * Marks the agent's state entity, and the current one when it is that agent, as a common app
     * (spec class 1).
     */
    public void setEappToCommon(long agentId) {
        EappEntity entity = agentStates.get(agentId);
        if (entity != null) {
            entity.setSpecClassId(1);
        }
        if (currentState != null && currentState.getAgentId() == agentId) {
            currentState.setSpecClassId(1);
        }
    }
}
