/*
 * Lists recent contacts drawn from stored conversations. A task from TaskExecutor collects the
 * friend for every conversation of type 1, then hands the list to the UI thread, where
 * VoipContactRecentAdapter receives it. Tapping a row opens the friend action dialog from
 * RecordDialogs; avatar taps are ignored. Loading starts each time the view is created, so a
 * recreated view reloads from the database.
 */
package com.baidu.hi.voice.record;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.cache.FriendCache;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.voice.record.list.RecordDialogs;

import java.util.ArrayList;
import java.util.List;

public class VoipRecordListFragment extends Fragment {
    /**
     * Created in onCreateView; showRecords depends on it, so records can be shown only after the
     * view exists.
     */
    private VoipContactRecentAdapter adapter;

    void showRecords(final List<FriendInfo> records) {
        this.adapter.setItems(records);
        // setItems does not notify the adapter, so this refresh is needed for the rows to change.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final DataLoader dataLoader = new DataLoader();
        final View root = inflater.inflate(R.layout.voip_contact_recent_fragment, container, false);
        final RecyclerView listView = (RecyclerView)root.findViewById(R.id.voip_contact_recent_list);
        listView.setLayoutManager((RecyclerView.LayoutManager)new LinearLayoutManager(this.getContext()));
        listView.setHasFixedSize(true);
        listView.setAdapter((RecyclerView.Adapter)(this.adapter = new VoipContactRecentAdapter()));
        this.adapter.setItemClickListener((VoipContactRecentAdapter.OnItemClickListener)new VoipContactRecentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final FriendInfo record, final View v) {
                RecordDialogs.showFriendActions(record, VoipRecordListFragment.this.getActivity());
            }

            @Override
            public void onAvatarClick(final int position, final FriendInfo record, final View v) {
            }
        });
        // Started after the adapter is set, so the result posted back always finds a non-null
        // adapter.
        dataLoader.loadData();
        return root;
    }

    /**
     * Inner class so the task can reach this fragment's getActivity and showRecords.
     */
    class DataLoader {
        void loadData() {
            TaskExecutor.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    // The list is complete before it is passed to runOnUiThread, so the adapter is
                    // only updated on the UI thread.
                    final List<FriendInfo> members = new ArrayList<FriendInfo>();
                    final List<Conversation> chatGroups = ConversationDBUtil.getInstance().getConversations();
                    for (final Conversation chatGroup : chatGroups) {
                        if (chatGroup.getType() == 1) {
                            // Whatever the cache returns is added as is; a null entry becomes a
                            // "--" row with no click handlers in the adapter.
                            members.add(FriendCache.getInstance().get(chatGroup.getTargetId()));
                        }
                    }
                    final FragmentActivity activity = getActivity();
                    // When the fragment is no longer attached there is no activity, and the loaded
                    // list is dropped.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VoipRecordListFragment.this.showRecords(members);
                            }
                        });
                    }
                }
            });
        }
    }
}
