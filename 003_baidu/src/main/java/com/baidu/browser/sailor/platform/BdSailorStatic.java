/*
 * Collects key/value usage records behind one lock. Records added before start() are kept in a
 * pending list. start() moves them, in order, ahead of everything recorded later, so the final
 * list stays in arrival order. getRecords() hands out a copy.
 */
package com.baidu.browser.sailor.platform;

import android.util.Pair;

import com.baidu.browser.core.util.BdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's usage counts: each record is a key (what happened) with its value (where). Records
 * made before {@link #start()} wait; after it they are kept as they come.
 */
public class BdSailorStatic {

    private static final String TAG = "BdSailorStatic";

    private final List<Pair<String, String>> mPending = new ArrayList<>();
    private final List<Pair<String, String>> mRecords = new ArrayList<>();
    private boolean mStarted;

    public synchronized void start() {
        mStarted = true;
        // Pending records go in before any later one. After the first start() the pending list is
        // empty, so another call adds nothing.
        mRecords.addAll(mPending);
        mPending.clear();
    }

    public synchronized void addStat(String key, String value) {
        Pair<String, String> record = Pair.create(key, value);
        if (mStarted) {
            mRecords.add(record);
        } else {
            mPending.add(record);
        }
        // Every record is logged, whether it is kept or held back.
        BdLog.d(TAG, key + " " + value);
    }

    public void addStatistics(String key, String value) {
        addStat(key, value);
    }

    /** @return the records kept since the start, oldest first */
    public synchronized List<Pair<String, String>> getRecords() {
        // A copy, so callers can read it while records are still being added.
        return new ArrayList<>(mRecords);
    }
}
