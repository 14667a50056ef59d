/*
 * Turns record syncs into a single VoipEventRecordChange event. A sync that brought records marks
 * a change, and the event goes out when the sync completes. If a screen is loading at that moment,
 * the event waits for onLoadEnd instead. Sending clears the mark, so each batch of changes is
 * reported once, and all the flags are touched only while holding the instance lock.
 */
package com.baidu.hi.voice.record.notify;

import android.support.annotation.NonNull;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.VoipEventRecordChange;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordListener;

import java.util.List;

/**
 * 通话记录变化通知：记录同步完成后告诉记录界面重新加载；界面正在加载时先记下，加载结束再通知
 */
public class RecordNotifier implements ConferenceRecordListener {

    private static volatile RecordNotifier instance;

    /**
     * A single flag set by onLoadStart and cleared by onLoadEnd, so two overlapping loads end at
     * the first onLoadEnd.
     */
    private boolean loading = false;

    /**
     * Set by any non-empty batch and cleared only when the event is actually posted.
     */
    private boolean changed = false;

    private RecordNotifier() {
    }

    public static RecordNotifier getInstance() {
        if (instance == null) {
            synchronized (RecordNotifier.class) {
                if (instance == null) {
                    instance = new RecordNotifier();
                }
            }
        }
        return instance;
    }

    public synchronized void onLoadStart() {
        loading = true;
    }

    public synchronized void onLoadEnd() {
        loading = false;
        notifyIfChanged();
    }

    @Override
    public synchronized void onRecordsReceived(@NonNull List<ConferenceRecord> records) {
        // An empty batch marks nothing, so a sync that delivered zero records posts no event when
        // it completes.
        if (!records.isEmpty()) {
            changed = true;
        }
    }

    @Override
    public synchronized void onSyncCompleted() {
        notifyIfChanged();
    }

    @Override
    public void onSyncFailed() {
    }

    /**
     * Called only from synchronized methods, so it always runs under the same lock as the flags.
     */
    private void notifyIfChanged() {
        if (loading || !changed) {
            return;
        }
        changed = false;
        HiApplication.getInstance().postEvent(new VoipEventRecordChange());
    }
}
