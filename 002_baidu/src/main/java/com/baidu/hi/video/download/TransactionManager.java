/*
 * Keeps process-wide tables of video transaction clusters and of the UI views tied to them.
 * Running and waiting clusters are stored under the key msgId + "@" + chatType; for example,
 * message 42 in chat type 1 gives "42@1". Only running clusters are also written through
 * TransactionClusterDao. The tables are static but created in the private constructor, so
 * getInstance must be called before any of them is used.
 */
package com.baidu.hi.video.download;

import android.widget.TextView;

import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.video.transaction.TransactionClusterDao;
import com.baidu.hi.widget.progress.CustomProgressBar;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class TransactionManager {

    public static TransactionCluster currentTask;
    public static ChatMessage2 chatInfo;
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TransactionManager instance;
    static Hashtable<String, TransactionCluster> runningTasks;
    static Hashtable<String, TransactionCluster> waitingTasks;
    private static Hashtable<String, CustomProgressBar> progressBars;
    private static Hashtable<String, TextView> textViews;

    private TransactionManager() {
        runningTasks = new Hashtable<>();
        waitingTasks = new Hashtable<>();
        progressBars = new Hashtable<>();
        textViews = new Hashtable<>();
    }

    public static TransactionManager getInstance() {
        if (instance == null) {
            synchronized (TransactionManager.class) {
                if (instance == null) {
                    instance = new TransactionManager();
                }
            }
        }
        return instance;
    }

    public void putProgressBar(String key, CustomProgressBar view) {
        progressBars.put(key, view);
    }

    public void putTextView(String key, TextView view) {
        textViews.put(key, view);
    }

    public CustomProgressBar getProgressBar(String key) {
        return progressBars.get(key);
    }

    public TextView getTextView(String key) {
        return textViews.get(key);
    }

    /**
     * Only a null task is ignored; chatMessage must be non-null because its id builds the key. A
     * second task under the same key replaces the first in the table.
     */
    public void addRunningTask(TransactionCluster task, final ChatMessage2 chatMessage) {
        if (task == null) {
            return;
        }

        // persist the cluster before tracking it as running
        TransactionClusterDao.getInstance().insertEntity(task);
        runningTasks.put(chatMessage.getMsgId() + "@" + chatMessage.getChatType(),
                task);
    }

    public void addWaitingTask(TransactionCluster task, final ChatMessage2 chatMessage) {
        if (task == null) {
            return;
        }

        waitingTasks.put(chatMessage.getMsgId() + "@" + chatMessage.getChatType(),
                task);
    }

    public void removeRunningTask(final ChatMessage2 chatMessage) {
        if (chatMessage == null) {
            return;
        }
        runningTasks.remove(chatMessage.getMsgId() + "@" + chatMessage.getChatType());
    }

    public void cancelAll() {
        // Cancelling runs on a new thread, so cancelAll returns before any cluster has stopped.
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Map<String, TransactionCluster> snapshot;
                synchronized (runningTasks) {
                    // Copies the table under its own lock so that cancel callbacks, which may
                    // remove entries, do not disturb the iteration.
                    snapshot = new HashMap<>(runningTasks);
                }
                Iterator<Map.Entry<String, TransactionCluster>> iterator = snapshot.entrySet().iterator();
                while (iterator.hasNext()) {
                    iterator.next().getValue().cancel();
                }

                synchronized (runningTasks) {
                    for (Map.Entry<String, TransactionCluster> entry : snapshot.entrySet()) {
                        // An entry is removed only if it still maps to the same cluster, so a task
                        // added under that key while cancelling was under way stays.
                        if (runningTasks.get(entry.getKey()) == entry.getValue()) {
                            runningTasks.remove(entry.getKey());
                        }
                    }
                    // Every stored progress bar and text view is dropped, including ones for tasks
                    // that were not running.
                    progressBars.clear();
                    textViews.clear();
                }
            }
        }).start();

    }

    public TransactionCluster getRunningTask(long msgId, int chatType) {
        // Rejects the values TransactionCluster.getMsgId and getChatType return for a missing
        // message (0 and -1).
        if ((msgId <= 0) || (chatType < 0)) {
            return null;
        }

        return runningTasks.get(msgId + "@" + chatType);
    }

    public TransactionCluster getWaitingTask(long msgId, int chatType) {
        if ((msgId <= 0) || (chatType < 0)) {
            return null;
        }

        return waitingTasks.get(msgId + "@" + chatType);
    }

    public void clearWaitingTasks() {
        waitingTasks.clear();
    }

    /**
     * Drops the running tasks that have ended: cancelled (1), failed (2) or finished (3).
     */
    public void removeFinishedTransactions() {
        synchronized (runningTasks) {
            // Iterating a Hashtable needs its monitor held, and iterator.remove deletes entries
            // during the walk without a ConcurrentModificationException; clusters in state 0 stay.
            Iterator<Map.Entry<String, TransactionCluster>> iterator = runningTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                int state = iterator.next().getValue().getState();
                if (state == 1 || state == 2 || state == 3) {
                    iterator.remove();
                }
            }
        }
    }

}
