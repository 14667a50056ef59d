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
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.record.list.ConferenceRecordItem;
import com.baidu.hi.voice.record.list.Member;
import com.baidu.hi.voice.record.list.RecordDialogs;
import com.baidu.hi.voice.record.logic.ConferenceRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条通话记录的详情：通话名称、时间和成员，可以再次发起通话
 */
public class VoipRecordDetailActivity extends BaseActivity {

    private static final String EXTRA_RECORD = "voip_record";

    private ConferenceRecordItem recordItem;

    private TextView nameView;

    private TextView infoView;

    private ListView membersView;

    /**
     * The record travels as its JSON form, the same form it is stored and synced in.
     */
    public static Intent createEnterIntent(Activity activity, ConferenceRecordItem item) {
        Intent intent = new Intent(activity, VoipRecordDetailActivity.class);
        intent.putExtra(EXTRA_RECORD, JSON.toJSONString(item.getRecord()));
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voip_record_detail;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context context) {
        nameView = (TextView) findViewById(R.id.record_detail_name);
        infoView = (TextView) findViewById(R.id.record_detail_info);
        membersView = (ListView) findViewById(R.id.record_detail_members);
    }

    @Override
    protected void initParam(Context context) {
        String json = getIntent().getStringExtra(EXTRA_RECORD);
        ConferenceRecord record = json == null ? null : JSON.parseObject(json, ConferenceRecord.class);
        if (record == null) {
            finish();
            return;
        }
        recordItem = new ConferenceRecordItem(record);
        nameView.setText(recordItem.getName());
        infoView.setText(recordItem.getInfo());
        List<String> names = new ArrayList<>();
        for (Member member : recordItem.getMembers()) {
            names.add(member.getName());
        }
        membersView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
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
    }
}
