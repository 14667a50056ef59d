/*
 * Chooses which page VoipRecordActivity shows and starts a server sync of conference records.
 * start runs its work through TaskExecutor. If VoipRecordDbUtil already has records, it picks type
 * 2 at once. Otherwise it shows type 3 and waits for the first sync to end, by success or failure,
 * before checkData settles on 2, 1 or 0. The activity is held weakly, so a switch requested after
 * the activity is gone is dropped.
 */
package com.baidu.hi.voice.record;

import android.support.annotation.NonNull;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordListener;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.voice.record.logic.VoipRecordDbUtil;

import java.lang.ref.WeakReference;
import java.util.List;

class VoipRecordPresenter {
    /**
     * Weak, so a pending task or sync listener does not keep a finished activity reachable.
     */
    private final WeakReference<VoipRecordActivity> activityRef;

    public VoipRecordPresenter(final VoipRecordActivity activity) {
        this.activityRef = new WeakReference<VoipRecordActivity>(activity);
    }

    public void start() {
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (VoipRecordDbUtil.getInstance().hasRecords()) {
                    // Stored records are shown at once; the sync below still runs, and nothing
                    // waits for it.
                    VoipRecordPresenter.this.switchFragment(2);
                }
                else {
                    // Show loading until the first sync ends, then pick the page
                    VoipRecordPresenter.this.switchFragment(3);
                    // The listener is added before syncFromServer is called, so even a sync that
                    // ends quickly is seen.
                    ConferenceRecordManager.getInstance().addListener((ConferenceRecordListener)new ConferenceRecordListener() {
                        @Override
                        public void onSyncCompleted() {
                            LogUtil.d("VoipRecordPresenter", "onLoadFinish");
                            // Removed before checkData so it acts only once; the data check is the
                            // same whether the sync worked or failed.
                            ConferenceRecordManager.getInstance().removeListener((ConferenceRecordListener)this);
                            VoipRecordPresenter.this.checkData();
                        }

                        @Override
                        public void onSyncFailed() {
                            LogUtil.d("VoipRecordPresenter", "onLoadFailed");
                            ConferenceRecordManager.getInstance().removeListener((ConferenceRecordListener)this);
                            VoipRecordPresenter.this.checkData();
                        }

                        @Override
                        public void onRecordsReceived(@NonNull final List<ConferenceRecord> records) {
                            // Records arriving during the sync are only logged; the page is chosen
                            // when the sync ends.
                            LogUtil.d("VoipRecordPresenter", "onNewInsert");
                        }
                    });
                }
                // Runs in both branches, so a sync starts even when stored records were already
                // found.
                ConferenceRecordManager.getInstance().syncFromServer(0);
            }
        });
    }

    /**
     * Order of preference: conference records (2); else a type-1 conversation whose friend is in
     * FriendCache (1); else the empty page (0). Example: no records and one type-1 conversation
     * whose friend is not cached gives 0.
     */
    void checkData() {
        if (VoipRecordDbUtil.getInstance().hasRecords()) {
            this.switchFragment(2);
        }
        else {
            // Stops at the first cached friend, since one is enough to pick the contact list.
            for (final Conversation chatGroup : ConversationDBUtil.getInstance().getConversations()) {
                if (chatGroup.getType() == 1 && FriendCache.getInstance().get(chatGroup.getTargetId()) != null) {
                    this.switchFragment(1);
                    return;
                }
            }
            this.switchFragment(0);
        }
    }

    void switchFragment(final int fragmentType) {
        final VoipRecordActivity activity = this.activityRef.get();
        // A cleared reference means the activity is gone, and the switch is skipped.
        if (activity != null) {
            activity.switchFragment(fragmentType);
        }
    }
}
