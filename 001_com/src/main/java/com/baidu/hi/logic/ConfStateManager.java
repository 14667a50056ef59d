/*
 * Keeps the most recent conference state per id in a concurrent map held by a lazily created
 * singleton, so callers on any thread can record states. Each update replaces the earlier state
 * for that id.
 */
package com.baidu.hi.logic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last known conference state of each topic or group, by its id.
 */
public class ConfStateManager {

    private static volatile ConfStateManager instance;

    private final Map<Long, Integer> states = new ConcurrentHashMap<>();

    private ConfStateManager() {
    }

    public static ConfStateManager getInstance() {
        if (instance == null) {
            synchronized (ConfStateManager.class) {
                if (instance == null) {
                    instance = new ConfStateManager();
                }
            }
        }
        return instance;
    }

    public void updateState(long id, int state) {
        states.put(id, state);
    }
}
