/*
 * Shows the assistant's chat sessions in a ListView built in code and opens Chat for the tapped
 * session. On every onResume the sessions are read on a TaskExecutor worker and passed through
 * ConversationListAdapter.clearRecords. The list is then posted to the main thread and handed to
 * the adapter. The adapter field is shared by the view setup and that refresh, so onCreateView
 * must run before onResume, as the fragment lifecycle orders them.
 */
package com.baidu.hi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.adapter.ConversationListAdapter;
import com.baidu.hi.entity.ChatSession;
import com.baidu.hi.logic.AssistantLogic;
import com.baidu.hi.utils.TaskExecutor;

import java.util.List;

/**
 * The group assistant's list: the groups and topics whose messages the user reads later. A tap
 * opens the chat; the list is read again each time the screen comes back.
 */
public class GroupAssistantFragment extends Fragment {

    /**
     * Set in onCreateView and written again from onResume's main-thread callback.
     */
    private ConversationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ConversationListAdapter(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter directly, because no header rows are added to
                // this list.
                ChatSession session = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), Chat.class);
                // The target id and session type travel under these extra names, so the opened
                // screen must read the same keys.
                intent.putExtra("chatUserImid", session.getTargetId());
                intent.putExtra("chat_intent_type", session.getType());
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The lookup runs on the worker to keep it off the main thread. The list reaches
                // the adapter only after posting back, because views and their adapters must be
                // changed on the UI thread.
                final List<ChatSession> sessions = AssistantLogic.getInstance().findAssistantSessions();
                ConversationListAdapter.clearRecords(sessions);
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(sessions);
                    }
                });
            }
        });
    }
}
