/*
 * Keeps one process-wide slot for the open chat's EappMessageListener, reached through a singleton
 * built lazily under a class lock. Setting a listener overwrites the one before it.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.eapp.listener.EappMessageListener;

/**
 * Holds the open chat's listener for app (eapp) messages, whose rows it redraws. Only one chat
 * is open at a time: a new listener replaces the old one, and null clears it.
 */
public class EappSessionManager {

    private static volatile EappSessionManager instance;

    private EappMessageListener sessionListener;

    public static EappSessionManager getInstance() {
        if (instance == null) {
            synchronized (EappSessionManager.class) {
                if (instance == null) {
                    instance = new EappSessionManager();
                }
            }
        }
        return instance;
    }

    private EappSessionManager() {
    }

    /**
     * Synchronized so that a listener set on one thread is seen by other threads that synchronize
     * on this instance.
     */
    public synchronized void setSessionListener(EappMessageListener listener) {
        this.sessionListener = listener;
    }
}
