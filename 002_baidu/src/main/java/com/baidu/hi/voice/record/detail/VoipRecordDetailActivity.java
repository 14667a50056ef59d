/*
 * Shows one call record and the calls made among the same members, and offers to call again, open
 * a chat or add a contact. The record arrives as JSON in the intent. initParam parses it, fills
 * the name, info and member list, builds the presenter and asks it to load matching records. The
 * presenter answers through onLoadData and the update and enter methods, while button clicks go to
 * the presenter or to RecordDialogs. onDestroy releases the presenter when one was created.
 */
package com.baidu.hi.voice.record.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.record.list.ConferenceRecordItem;
import com.baidu.hi.voice.record.list.Member;
import com.baidu.hi.voice.record.list.RecordDialogs;
import com.baidu.hi.voice.record.logic.ConferenceRecord;
import com.baidu.hi.widget.showcase.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条通话记录的详情：通话名称、时间和成员，可以再次发起通话
 */
public class VoipRecordDetailActivity extends BaseActivity {

    private static final String EXTRA_RECORD = "voip_record";

    /**
     * Null until initParam parses a record. When the extra cannot be read, the activity finishes
     * without setting it, which is why the call button checks it.
     */
    private ConferenceRecordItem recordItem;

    private TextView nameView;

    private TextView infoView;

    private ListView membersView;

    private ListView callsView;

    private View chatButton;

    private View addContactButton;

    /**
     * Created in initParam; initHandler and onDestroy both allow for it still being null.
     */
    private VoipRecordDetailPresenter presenter;

    /**
     * The record travels as its JSON form, the same form it is stored and synced in.
     */
    public static Intent createEnterIntent(Activity activity, ConferenceRecordItem item) {
        Intent intent = new Intent(activity, VoipRecordDetailActivity.class);
        // Only the record is carried. initParam rebuilds the ConferenceRecordItem around it on the
        // other side.
        intent.putExtra(EXTRA_RECORD, JSON.toJSONString(item.getRecord()));
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voip_record_detail;
    }

    @Override
    protected Handler initHandler() {
        // The same handler for both the registration and the removal.
        return presenter == null ? null : presenter.getHandler();
    }

    @Override
    protected void initView(Context context) {
        nameView = (TextView) findViewById(R.id.record_detail_name);
        infoView = (TextView) findViewById(R.id.record_detail_info);
        membersView = (ListView) findViewById(R.id.record_detail_members);
        callsView = (ListView) findViewById(R.id.record_detail_calls);
        chatButton = findViewById(R.id.record_detail_chat);
        addContactButton = findViewById(R.id.record_detail_add_contact);
    }

    @Override
    protected void initParam(Context context) {
        String json = getIntent().getStringExtra(EXTRA_RECORD);
        // A missing extra, or a parse that yields null, ends the activity before any view is
        // filled.
        ConferenceRecord record = json == null ? null : JSON.parseObject(json, ConferenceRecord.class);
        if (record == null) {
            finish();
            // The return after finish keeps the code below from running with no record.
            return;
        }
        recordItem = new ConferenceRecordItem(record);
        nameView.setText(recordItem.getName());
        infoView.setText(recordItem.getInfo());
        List<String> names = new ArrayList<>();
        for (Member member : recordItem.getMembers()) {
            names.add(member.getName());
        }
        // Members are listed by name only, in the order the item gives them.
        membersView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        presenter = new VoipRecordDetailPresenter(this);
        // The item is handed to the presenter before loadData runs.
        presenter.recordItem = recordItem;
        loadData();
    }

    @Override
    protected void initListener(Context context) {
        findViewById(R.id.record_detail_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordItem != null) {
                    RecordDialogs.showRecordActions(recordItem, VoipRecordDetailActivity.this);
                }
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides nothing here and leaves the choice to the presenter.
                presenter.onCallClick();
            }
        });
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.addPhoneContact();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Checked because a record that failed to parse finishes the activity before any
            // presenter exists.
            presenter.release();
        }
    }

    /**
     * Reads again the calls among the same members and of the same kind as this record.
     */
    void loadData() {
        ConferenceRecord record = recordItem.getRecord();
        // Matches on both member strings, imid and phone, and on the conference type, all taken
        // from the opened record.
        presenter.loadRecords(record.getImidMemberString(), record.getPhoneMemberString(), record.getConfType());
    }

    /**
     * Lists the calls under their days' headers.
     */
    void onLoadData(List<RecordDetailItem> items) {
        List<String> rows = new ArrayList<>();
        for (RecordDetailItem item : items) {
            // A header row becomes its day label, and a call row becomes its begin time formatted
            // as a time of day, so each day reads as a label followed by one row per call.
            rows.add(item.header ? item.day : DateTimeUtil.formatTimeOfDay(item.record.getBeginTime()));
        }
        callsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Shows the newest call's name and time at the top.
     */
    void updateHeadPanel(List<RecordDetailItem> items) {
        if (items.isEmpty()) {
            // An empty result leaves the head as initParam filled it from the opened record.
            return;
        }
        // The first item's record is taken as the newest, which relies on the order in which the
        // presenter delivers the items.
        ConferenceRecordItem newest = new ConferenceRecordItem(items.get(0).record);
        nameView.setText(newest.getName());
        infoView.setText(newest.getInfo());
    }

    void updateChatTab(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes up no room.
        chatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void updateAddHiPhoneContactTab(boolean visible) {
        addContactButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the group chat (topic) with these members.
     */
    void enterTopicAio(long topicId) {
        IntentUtil.startActivity(this, Chat.class, "chatUserImid", topicId, "chat_intent_type", 6);
    }

    /**
     * Opens the one-to-one chat with this friend.
     */
    void enterDoubleAIO(long imid) {
        IntentUtil.startActivity(this, Chat.class, "chatUserImid", imid, "chat_intent_type", 1);
    }

    void showTopicCreateFailed() {
        ToastUtil.showToast(R.string.topic_create_fail);
    }
}
