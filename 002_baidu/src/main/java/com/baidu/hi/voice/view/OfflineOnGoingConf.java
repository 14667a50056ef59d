/*
 * Lists the conferences VoiceManager reports as still running from while the user was offline, and
 * joins the one tapped. A private copy of the list is taken on start, and the adapter shows names
 * built in the same order, so a tapped position indexes both. Tapping joins through VoiceManager
 * by the conference's subject and closes the screen; closing without a choice joins nothing.
 */
package com.baidu.hi.voice.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.qr.R;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.VoiceContactResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线期间仍在进行的通话：列出后可选一个加入
 */
public class OfflineOnGoingConf extends BaseActivity {

    private ListView listView;

    private final List<Conference> conferences = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_offline_ongoing_conf;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initView(Context context) {
        listView = (ListView) findViewById(R.id.offline_ongoing_list);
    }

    @Override
    protected void initParam(Context context) {
        List<Conference> offline = VoiceManager.getInstance().getOfflineConferences();
        // With nothing to join, the screen closes before an adapter is set.
        if (offline == null || offline.isEmpty()) {
            finish();
            return;
        }
        // Copied so that later changes to VoiceManager's list cannot shift positions under the
        // rows shown.
        conferences.addAll(offline);
        List<String> names = new ArrayList<>();
        for (Conference conference : conferences) {
            names.add(getConferenceName(conference));
        }
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void initListener(Context context) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built from this same list, so it always
                // falls within conferences.
                VoiceManager.getInstance().requestJoinConfBySid(conferences.get(position).subject);
                finish();
            }
        });
        findViewById(R.id.offline_ongoing_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A topic or group shows its name; a one-to-one call its first member's.
     */
    private static String getConferenceName(Conference conference) {
        // The resolver is tried first with the conference id. Only an empty result falls back to
        // the first member, and with no members the name stays as the resolver gave it, possibly
        // empty or null.
        String name = VoiceContactResolver.getInstance().getDisplayName(conference.id);
        if (TextUtils.isEmpty(name) && !conference.members.isEmpty()) {
            name = conference.members.get(0).getDisplayName();
        }
        return name;
    }
}
