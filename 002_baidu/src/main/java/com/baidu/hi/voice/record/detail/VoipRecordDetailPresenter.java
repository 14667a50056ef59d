/*
 * Drives the call-record detail screen. `loadRecords` reads the records on a `TaskExecutor`
 * thread, groups them by day and works out which tabs to show. It then posts one `UiAction` to the
 * handler, which applies it to the activity on the handler's looper, and only while both the
 * activity and the presenter are still reachable. The first loaded record is kept as `recordItem`.
 * `onCallClick`, `addPhoneContact`, `createTopic` and `matchesTopic` read it without a null check,
 * so they depend on a load having set it. The constructor registers a sync listener with
 * `ConferenceRecordManager`, and `release` removes it, so the two calls form a pair.
 */
package com.baidu.hi.voice.record.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.AddPhoneContactActivity;
import com.baidu.hi.db.TopicFriendDBUtil;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.ContactLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.record.list.ConferenceRecordItem;
import com.baidu.hi.voice.record.list.RecordDialogs;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.voice.record.logic.ConferenceRecordListener;
import com.baidu.hi.voice.record.logic.ConferenceRecordManager;
import com.baidu.hi.voice.record.logic.VoipRecordDbUtil;
import com.baidu.hi.widget.showcase.DateTimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Voip Detail Presenter
 */
class VoipRecordDetailPresenter {

    /**
     * Carries work from background threads to the handler's looper. It holds the activity and the
     * presenter only through weak references, so a queued message keeps neither of them reachable.
     * Messages arrive in two forms: numbered `what` codes handled in the switch, and `UiAction`
     * objects carried in `msg.obj`.
     */
    private static class RecordDetailHandler extends Handler {

        private final WeakReference<VoipRecordDetailPresenter> presenterRef;
        final WeakReference<VoipRecordDetailActivity> mView;

        RecordDetailHandler(VoipRecordDetailActivity activity, VoipRecordDetailPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
            mView = new WeakReference<>(activity);
        }

        /**
         * Overloads `Handler.post(Runnable)` with a different parameter type. The message keeps
         * the default `what` of 0, which matches no case in the switch, so only the `UiAction`
         * branch of `handleMessage` acts on it.
         */
        void post(UiAction action) {
            Message message = Message.obtain();
            message.obj = action;
            sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            VoipRecordDetailActivity activity = mView.get();
            VoipRecordDetailPresenter presenter = presenterRef.get();
            // Once either weak reference has been cleared, the message is dropped without running
            // its action.
            if (null == activity || presenter == null) {
                return;
            }
            switch (msg.what) {
                // open topic
                case 12354:
                    final Bundle bundle = msg.getData();
                    // The topic id arrives in the message's data bundle under "topic_id", as
                    // `openTopicAio` puts it there.
                    activity.enterTopicAio(bundle.getLong("topic_id"));
                    break;
                // topic creation failed
                case 12355:
                    activity.showTopicCreateFailed();
                    break;
                // reload data
                case 131136:
                    activity.loadData();
                    break;
            }

            // This check runs after the switch, so a message could trigger both a numbered case
            // and an action. Messages built by `post` have `what` 0 and so reach only this branch.
            if (msg.obj instanceof UiAction) {
                ((UiAction) msg.obj).apply(activity);
            }

            super.handleMessage(msg);
        }

        /**
         * The base action does nothing. Callers subclass it anonymously and override `apply`,
         * which receives the live activity.
         */
        static class UiAction {
            void apply(VoipRecordDetailActivity activity) {
                // noop
            }
        }
    }


    final RecordDetailHandler handler;

    /**
     * Built from the first record of the latest `loadRecords` call, and assigned on the executor
     * thread. It stays null until a load returns at least one record.
     */
    ConferenceRecordItem recordItem;

    /**
     * The `recordListener` initializer runs before this constructor body, even though it is
     * declared below, so the listener passed here is never null.
     */
    VoipRecordDetailPresenter(VoipRecordDetailActivity activity) {
        this.handler = new RecordDetailHandler(activity, this);
        ConferenceRecordManager.getInstance().addListener(recordListener);
    }

    private final ConferenceRecordListener recordListener = new ConferenceRecordListener() {
        @Override
        public void onSyncCompleted() {
            LogUtil.d("RecordingCallback", "onLoadFinish");
            // After a sync finishes, the screen reloads through the activity's `loadData`, reached
            // via the handler's weak reference.
            handler.mView.get().loadData();
        }

        @Override
        public void onSyncFailed() {
            LogUtil.d("RecordingCallback", "onLoadFailed");
        }

        @Override
        public void onRecordsReceived(@NonNull List<ConferenceRecord> records) {
            LogUtil.d("RecordingCallback", "onNewInsert");
        }
    };

    /**
     * Looks up the first other friend on the executor thread. If one exists, the one-to-one chat
     * with its `imId` is opened on the handler thread; if not, nothing happens.
     */
    private void openDoubleAio() {
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                FriendInfo friends = recordItem.getFirstOtherFriend();
                if (friends != null) {
                    handler.post(new RecordDetailHandler.UiAction() {
                        @Override
                        public void apply(VoipRecordDetailActivity activity) {
                            activity.enterDoubleAIO(friends.imId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Scans the known topics for the first one whose members equal the record's members. A match
     * is sent as message 12354 with its id. Without a match, the create-topic confirmation is
     * shown on the handler thread.
     */
    private void openTopicAio() {
            TaskExecutor.getInstance().addTask(new Runnable() {

            @Override
            public void run() {
                boolean matched = false;
                Topic matchedTopic = null;
                for (Topic topic : TopicManager.getInstance().getTopics()) {
                    matched = matchesTopic(topic);
                    if (matched) {
                        matchedTopic = topic;
                        break;
                    }
                }

                if (matched) {
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putLong("topic_id", matchedTopic.tid);
                    message.setData(bundle);
                    message.what = 12354;
                    handler.sendMessage(message);
                } else {
                    handler.post(new RecordDetailHandler.UiAction() {
                        @Override
                        public void apply(VoipRecordDetailActivity activity) {
                            showCreateTopicDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns false for an empty `picked` list or a size mismatch. Otherwise it returns true only
     * if every id in `picked` is found in `chosen`. The containment is checked one way only: [1,2]
     * against [2,1] gives true, and so does [1,1] against [1,2].
     */
    private boolean sameMembers(List<Long> picked, List<Long> chosen) {
        if (picked.size() == 0 || picked.size() != chosen.size()) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < picked.size(); i++) {
            if (!chosen.contains(picked.get(i))) {
                result = false;
                break;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posted to the handler so the dialog is built with the live activity. It does nothing while
     * `recordItem` is still null.
     */
    void showRecordDialog() {
        handler.post(new RecordDetailHandler.UiAction() {
            @Override
            public void apply(VoipRecordDetailActivity activity) {
                if (recordItem != null) {
                    RecordDialogs.showRecordActions(recordItem, activity);
                }
            }
        });
    }

    /**
     * A private call goes to a topic chat, either an existing one or one to be created. Any other
     * call opens a one-to-one chat. `recordItem` must already be loaded.
     */
    void onCallClick() {
        if (recordItem.isPrivateCall()) {
            openTopicAio();
        } else {
            openDoubleAio();
        }
    }

    /**
     * Prefills the add-contact screen with the first other member's phone, with spaces stripped
     * ("12 34" becomes "1234"), passed as a `Contact` under "phone_contact_add_key". The screen is
     * started only when a top activity exists.
     */
    void addPhoneContact() {
        if (recordItem.getFirstOtherMember() == null) {
            return;
        }

        Intent it = new Intent(BaseActivity.getTopActivity(), AddPhoneContactActivity.class);
        Bundle bundle = new Bundle();
        Contact contact = new Contact();
        contact.setCellphone(new String[]{recordItem.getFirstOtherMember().getPhone().replace(" ", "")});
        bundle.putSerializable("phone_contact_add_key", contact);
        it.putExtras(bundle);

        Activity activity = BaseActivity.getTopActivity();
        if (activity != null) {
            activity.startActivity(it);
        }
    }

    /**
     * The left button creates the topic and the right button only closes. Both callbacks return
     * true.
     */
    void showCreateTopicDialog() {
        DialogManager.getInstance().showConfirmDialog(new DialogManager.DialogCallback() {

            @Override
            public boolean leftLogic() {
                createTopic();
                return true;
            }

            @Override
            public boolean rightLogic() {
                return true;
            }
        }, R.string.voip_message_create_topic);
    }

    /**
     * Without a network it shows a toast and stops. Otherwise it asks `TopicManager` to create a
     * topic from all member imids of the record.
     */
    void createTopic() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showToast(R.string.no_network);
            return;
        }
        List<Long> members = recordItem.getMemberImids();
        TopicManager.getInstance().createTopic(members);
    }


    /**
     * Runs the database query and all grouping off the UI thread. The results reach the activity
     * only through one posted `UiAction`.
     */
    public void loadRecords(final String userId, final String otherId, final int type) {
        TaskExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                boolean showAddContact = false;
                final List<ConferenceRecord> records =
                        VoipRecordDbUtil.getInstance().queryRecords(userId, otherId, type);
                final List<String> dailyList = new ArrayList<>();
                final List<RecordDetailItem> itemList = new ArrayList<>();
                // 生成日期分组列表
                for (int i = 0; i < records.size(); i++) {
                    final ConferenceRecord record = records.get(i);
                    if (i == 0) {
                        recordItem = new ConferenceRecordItem(record);
                    }
                    // The default label is the record's begin time formatted with the
                    // `void_record_daily` pattern. The today and yesterday strings replace it for
                    // matching dates.
                    String day = DateTimeUtil.format(HiApplication.context.getString(R.string.void_record_daily), record.getBeginTime());
                    if (DateTimeUtil.isSameDay(record.getBeginTime(), System.currentTimeMillis())) {
                        day = HiApplication.context.getString(R.string.today);
                    } else if (DateTimeUtil.isYesterday(record.getBeginTime())) {
                        day = HiApplication.context.getString(R.string.yestoday);
                    }
                    // The first record carrying a new day label adds a header row (flag true) and
                    // then its own row (false). Later records with the same label add only a row.
                    // For example, two records from today and one from an earlier day D give
                    // [header today, rec1, rec2, header D, rec3]. The check searches the whole
                    // `dailyList`, so a label that comes back later in the list gets no second
                    // header.
                    if (dailyList.contains(day)) {
                        itemList.add(new RecordDetailItem(day, record, false));
                    } else {
                        dailyList.add(day);
                        itemList.add(new RecordDetailItem(day, record, true));
                        itemList.add(new RecordDetailItem(day, record, false));
                    }
                }

                // 是否显示聊天选项
                boolean showChatTab = recordItem != null && (recordItem.isPrivateCall() ? recordItem.getMemberImids().size() > 1 : recordItem.getMemberImids().size() > 0);

                // 是否显示添加通讯录选项
                if (recordItem != null && !recordItem.isPrivateCall() && recordItem.getMemberPhones().size() > 0) {
                    // Only the first member phone is checked. The add-contact tab shows when no
                    // contact has that phone, or when the contact found has type 1.
                    final String phone = recordItem.getMemberPhones().get(0);
                    final Contact contact = ContactLogic.getInstance().findByPhone(phone);
                    if (contact != null && contact.getType() == 1) {
                        showAddContact = true;
                    } else if (contact == null) {
                        showAddContact = true;
                    }
                }

                // Copied into final locals so the anonymous `UiAction` below can capture them.
                final boolean showAddContactFinal = showAddContact;
                final boolean showChatTabFinal = showChatTab;
                final List<RecordDetailItem> itemsFinal = itemList;
                // All four activity updates run together in one action on the handler thread, so
                // the list, header, chat tab and add-contact tab come from the same load.
                handler.post(new RecordDetailHandler.UiAction() {
                    @Override
                    public void apply(VoipRecordDetailActivity activity) {
                        LogUtil.d("VoipRecordDetailPresent", "loadRecords size:" + records.size());
                        activity.onLoadData(itemsFinal);
                        activity.updateHeadPanel(itemsFinal);
                        activity.updateChatTab(showChatTabFinal);
                        activity.updateAddHiPhoneContactTab(showAddContactFinal);
                    }
                });
            }
        });
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Compares the record's member imids with the friend ids stored in the database for the topic,
     * using the one-way containment rule of `sameMembers`.
     */
    boolean matchesTopic(Topic topic) {
        return sameMembers(recordItem.getMemberImids(), TopicFriendDBUtil.getInstance().getFriendIds(topic.tid));
    }

    /**
     * Must be called when the screen goes away, to undo the `addListener` made in the constructor.
     */
    public void release() {
        ConferenceRecordManager.getInstance().removeListener(recordListener);
    }
}
