/*
 * Loads the record list in a background task and hands results to the fragment through a handler
 * tied to the thread that built the presenter. Construction registers a listener with
 * ConferenceRecordManager, whose received-records callback triggers a full reload; release removes
 * it. Removing a record also runs in the background, and the fragment learns of it by position
 * once the handler runs. Results are dropped when the fragment or the presenter has been
 * collected.
 */
package com.baidu.hi.voice.record.list;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.record.notify.RecordNotifier;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordListener;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.voice.record.logic.VoipRecordDbUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class RecordListPresenter {
    final PresenterHandler handler;
    /**
     * Only newly received records start a reload; the sync callbacks just log.
     */
    private final ConferenceRecordListener callback = new ConferenceRecordListener() {
        @Override
        public void onSyncCompleted() {
            LogUtil.d("RecordingCallback", "onLoadFinish");
        }

        @Override
        public void onSyncFailed() {
            LogUtil.d("RecordingCallback", "onLoadFailed");
        }

        @Override
        public void onRecordsReceived(@NonNull List<ConferenceRecord> elements) {
            LogUtil.d("RecordingCallback", "onNewInsert");
            reloadRecords();
        }
    };

    /**
     * Must run on a thread with a Looper, because the handler uses Handler's no-argument
     * constructor. Pair it with release so the manager stops holding the callback and, through it,
     * this presenter.
     */
    public RecordListPresenter(RecordListFragment view) {
        handler = new PresenterHandler(view, this);
        ConferenceRecordManager.getInstance().addListener(callback);
        LogUtil.d("RecordingCallback", "addCallback");
    }

    public void removeRecord(final ConferenceRecordItem item, final int position) {
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                ConferenceRecordManager.getInstance().removeRecord(item);
                // Switches back to the handler's thread before the view is touched.
                handler.post(new PresenterHandler.Task() {
                    @Override
                    public void apply(RecordListFragment view) {
                        view.onRecordRemoved(position);
                    }
                });
            }
        });
    }

    /**
     * Reads every record from the database in a TaskExecutor task, wraps each as an entry and
     * posts the list to the view. The logged cost is measured when the view receives the list, so
     * it includes the wait in the message queue. onLoadEnd runs right after posting, which can be
     * before the view has the entries.
     */
    public void reloadRecords() {
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                RecordNotifier.getInstance().onLoadStart();

                final long start = System.currentTimeMillis();
                final List<RecordListEntry> entries = new ArrayList<>();
                final List<ConferenceRecord> records =
                        VoipRecordDbUtil.getInstance().getAllRecords();

                fillRecordItems(records, entries);
                handler.post(new PresenterHandler.Task() {
                    @Override
                    public void apply(RecordListFragment view) {
                        LogUtil.d("RecordListPresenter",
                                "loadRecords size:" + records.size()
                                        + " cost:" + (System.currentTimeMillis() - start));
                        view.onRecordsLoaded(entries);
                    }
                });

                RecordNotifier.getInstance().onLoadEnd();
            }
        });
    }

    public void release() {
        ConferenceRecordManager.getInstance().removeListener(callback);
        LogUtil.d("RecordingCallback", "removeCallback");
    }

    @WorkerThread
    void fillRecordItems(List<ConferenceRecord> records, List<RecordListEntry> entries) {
        for (ConferenceRecord record : records) {
            final ConferenceRecordItem item = new ConferenceRecordItem(record);
            int numberOfSubItems = 0;
            if (!item.isCreatedBySelf()) {
                String memberStr = item.getRecord().getImidMemberString();
                String phoneStr = item.getRecord().getPhoneMemberString();
                int type = item.getRecord().getConfType();

                List<?> subItems =
                        VoipRecordDbUtil.getInstance().getRecordItems(memberStr, phoneStr, type, -1L);
                numberOfSubItems = subItems.size();
            }
            entries.add(new RecordListEntry(item, numberOfSubItems));
        }
    }

    /**
     * Runs posted Tasks against the fragment on the handler's thread. Both references are weak,
     * and a task is skipped once either the view or the presenter is collected.
     */
    private static class PresenterHandler extends Handler {
        private final WeakReference<RecordListFragment> mView;
        private final WeakReference<RecordListPresenter> presenterRef;

        // work to run on the main thread against the view
        static class Task {
            /**
             * Does nothing by default; callers override apply.
             */
            void apply(RecordListFragment view) {

            }
        }

        PresenterHandler(RecordListFragment view, RecordListPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
            mView = new WeakReference<>(view);
        }

        void post(Task task) {
            // Message.obtain takes a message from the pool rather than allocating a new one each
            // time.
            Message msg = Message.obtain();
            msg.obj = task;
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            final RecordListFragment view = mView.get();
            final RecordListPresenter presenter = presenterRef.get();
            if (view == null || presenter == null) {
                return;
            }

            final Task task = (Task) msg.obj;
            task.apply(view);
            super.handleMessage(msg);
        }
    }
}
