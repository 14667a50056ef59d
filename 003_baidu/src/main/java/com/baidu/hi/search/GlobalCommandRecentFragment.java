/*
 * Fills a four-column grid with the contacts found in the saved search history. The history is
 * read and filtered on a worker thread, and the result is handed to the adapter on the main
 * thread. The whole view hides when no contact remains, and a tap puts that contact's name into
 * the host search activity.
 */
package com.baidu.hi.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GlobalSearchActivity;
import com.baidu.hi.search.entity.RecentEntity;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of the global search's recent page that the main search adds below the recent
 * searches: the contacts found lately. Tapping one searches its name again.
 */
public class GlobalCommandRecentFragment extends Fragment {

    /** The match type of a contact in the search history. */
    static final String FRIENDS = "type_friends";

    private RecentAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is final because the background task later sets its visibility.
        final View rootView = inflater.inflate(R.layout.global_command_recent_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_recent_contacts);
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        adapter = new RecentAdapter(new RecentItemOnClickListener() {
            @Override
            public void onItemClick(RecentEntity data, String text, TextView bv) {
                // The host is checked on every tap; outside a GlobalSearchActivity, or once
                // detached, when getActivity gives null, the tap does nothing.
                if (getActivity() instanceof GlobalSearchActivity) {
                    ((GlobalSearchActivity) getActivity()).searchInputText(data.name, false);
                }
            }

            @Override
            public void onLongClick(RecentEntity data) {
            }
        });
        recyclerView.setAdapter(adapter);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<RecentEntity> contacts = new ArrayList<>();
                // The history is read off the main thread; only entries whose type equals FRIENDS
                // are kept, in the order read returns them.
                for (RecentEntity entity : RecentSearchController.read(false)) {
                    if (FRIENDS.equals(entity.type)) {
                        contacts.add(entity);
                    }
                }
                // Views and the adapter are touched only back on the main thread.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment has left its activity while the read ran, the result is
                        // dropped.
                        if (isAdded()) {
                            rootView.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
                            adapter.setData(contacts);
                        }
                    }
                });
            }
        });
        return rootView;
    }
}
