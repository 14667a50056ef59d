/*
 * Keeps the unread missed-call count in a lazily created singleton that registers with
 * ConferenceRecordManager when it is made. reset counts in the background against the stored read
 * time. markAllRead stores the current time as the read time and reports zero at once. Both paths
 * end in update, which stores the count and passes it to the one listener, if any.
 */
package com.baidu.hi.voice.record.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.baidu.hi.HiApplication;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordListener;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.voice.record.logic.VoipRecordDbUtil;

import java.util.List;

/**
 * The unread count on the main screen's call button: missed calls received since the call
 * records were last opened ({@link VoipRecordDbUtil#countUnread}). The read time is kept in this
 * device's preferences. The count is made again on {@link #reset()} and after every record sync,
 * off the main thread; the listener hears each new value (on that background thread).
 */
public class VoiceRecordManager implements ConferenceRecordListener {

    /** Hears the new unread count. */
    public interface VoiceChatUnReadListener {
        void onUpdateUnreadCount(int unreadNum);
    }

    private static final String PREFS = "voip_record";
    private static final String KEY_READ_TIME = "read_time";

    /**
     * volatile makes the double-checked creation in getInstance safe to read from other threads.
     */
    private static volatile VoiceRecordManager instance;

    /**
     * Holds one listener only: setting another replaces it, and null stops notifications.
     */
    private volatile VoiceChatUnReadListener listener;
    /**
     * Written from pool threads and caller threads; volatile makes the last write visible to
     * getUnreadCount.
     */
    private volatile int unreadCount;

    private VoiceRecordManager() {
        // Registering here means a completed sync triggers a recount as soon as the singleton
        // exists.
        ConferenceRecordManager.getInstance().addListener(this);
    }

    public static VoiceRecordManager getInstance() {
        if (instance == null) {
            synchronized (VoiceRecordManager.class) {
                if (instance == null) {
                    instance = new VoiceRecordManager();
                }
            }
        }
        return instance;
    }

    public void setListener(VoiceChatUnReadListener listener) {
        this.listener = listener;
    }

    /** The last count made; 0 until the first count ends. */
    public int getUnreadCount() {
        return unreadCount;
    }

    /** Counts again in the background and tells the listener. */
    public void reset() {
        // Runs on AsyncTask's shared pool, so the database count stays off the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                update(VoipRecordDbUtil.getInstance().countUnread(getReadTime()));
            }
        });
    }

    /** The records were looked at: everything until now is read and the count becomes 0. */
    public void markAllRead() {
        // apply changes the in-memory preferences at once, so a reset that starts right after
        // already reads the new time.
        prefs().edit().putLong(KEY_READ_TIME, System.currentTimeMillis()).apply();
        update(0);
    }

    long getReadTime() {
        // With no saved time the default is 0, so the count covers calls from the start of time.
        return prefs().getLong(KEY_READ_TIME, 0L);
    }

    private static SharedPreferences prefs() {
        return HiApplication.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void update(int count) {
        unreadCount = count;
        // Copied to a local, so a setListener(null) between the check and the call cannot lead to
        // a call on null.
        VoiceChatUnReadListener l = listener;
        if (l != null) {
            l.onUpdateUnreadCount(count);
        }
    }

    @Override
    public void onRecordsReceived(@NonNull List<ConferenceRecord> records) {
    }

    @Override
    public void onSyncCompleted() {
        // Only a completed sync recounts; received batches and failures leave the count as it is.
        reset();
    }

    @Override
    public void onSyncFailed() {
    }
}
