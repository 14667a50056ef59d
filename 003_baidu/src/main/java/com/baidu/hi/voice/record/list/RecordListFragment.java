/*
 * Shows the call record list in a RecyclerView and passes what RecordListPresenter loads or
 * removes into RecordListAdapter. onCreateView creates the presenter and asks it to reload, then
 * builds the list. It also registers with the Otto bus and with UIEvent through a ListHandler.
 * onDestroyView undoes both registrations and releases the presenter. Removing the last record
 * closes the hosting activity after one second, and any employee event makes every row redraw.
 */
package com.baidu.hi.voice.record.list;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * 通话记录列表界面的Fragment
 */
public class RecordListFragment extends Fragment {

    /**
     * Created in setupRecyclerView, so it is null until onCreateView has run that step.
     */
    RecordListAdapter adapter;

    RecordListPresenter presenter;

    private ListHandler uiListener;

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets the RecyclerView skip re-measuring itself when items change, since its
        // bounds do not depend on the adapter contents.
        recyclerView.setHasFixedSize(true);
        adapter = new RecordListAdapter(new RecordItemListener(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecordScrollListener(this));
    }

    /**
     * Rebinds every visible row without changing the item list.
     */
    void refreshRecords() {
        adapter.notifyDataSetChanged();
    }

    public void onRecordsLoaded(List<RecordListEntry> records) {
        adapter.setItems(records);
    }

    /**
     * Once the removal leaves the list empty there is nothing left to show, so the activity is
     * finished 1000 ms later. The null check covers the fragment having been detached during that
     * delay, when getActivity() returns null.
     */
    public void onRecordRemoved(int position) {
        adapter.remove(position);
        if (adapter.getItemCount() == 0) {
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 1000L);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.voip_record_list, container, false);
        presenter = new RecordListPresenter(this);
        presenter.reloadRecords();
        setupRecyclerView(rootView);
        uiListener = new ListHandler(this);
        // Each registration here is undone in onDestroyView, so events reach this fragment only
        // while its view exists.
        HiApplication.getInstance().registerBus(this);
        UIEvent.getInstance().addHandler(uiListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        UIEvent.getInstance().removeHandler(uiListener);
        HiApplication.getInstance().unregisterBus(this);
        presenter.release();
        super.onDestroyView();
    }


    /**
     * Any GetEmployeeEvent redraws all rows. The event is ignored if it is null or arrives before
     * the adapter has been created.
     */
    @Subscribe
    public void updateEmpoyeeName(GetEmployeeEvent evn) {
        if (evn == null || adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }
}
