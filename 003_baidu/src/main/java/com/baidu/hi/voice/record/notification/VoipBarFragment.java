/*
 * Runs the bar on the call record screen that shows a message for an ongoing conference and a
 * pager of stashed conferences. The VoipBarPresenter singleton drives it. The presenter is
 * attached in onCreateView and released in onDestroyView, and it is asked to refresh on every
 * resume and on each tap of the message bar. Showing the message bar collapses the pager first and
 * tells a VoipRecordActivity host to show its bar; hiding the message bar tells the host to hide
 * it. Registration on the Otto bus lasts from onCreate to onDestroy, and a VoipEventCancelPanel
 * event hides the pager.
 */
package com.baidu.hi.voice.record.notification;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.eapp.event.VoipEventCancelPanel;
import com.baidu.hi.voice.record.RecordPagerAdapter;
import com.baidu.hi.voice.record.VoipRecordActivity;
import com.baidu.hi.voice.record.widget.CircleIndicator;
import com.squareup.otto.Subscribe;

/**
 * 会议栏中显示暂存的会议界面
 */
public class VoipBarFragment extends Fragment {

    /**
     * Set in onCreateView and read by every show and hide method, so those must not be called
     * before the view exists.
     */
    private View rootView;

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    private boolean isPagerVisible() {
        if (rootView.findViewById(R.id.layout_pager).getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public void showPager(RecordPagerAdapter adapter) {
        View layout = rootView.findViewById(R.id.layout_pager);
        layout.setVisibility(View.VISIBLE);
        // An empty listener makes the layout clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        View body = rootView.findViewById(R.id.layout_pager_body);
        // Clears any click listener on the panel body. Android still marks the body clickable, so
        // taps on it stay there and do nothing.
        body.setOnClickListener(null);
    }

    public void showMessageBar(@NonNull VoipBarModel messageBar) {
        View layout = rootView.findViewById(R.id.layout_message_bar);
        layout.setVisibility(View.VISIBLE);
        // Tapping the bar asks the presenter to refresh the current conference.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoipBarPresenter.getInstance().refreshConference();
            }
        });
        TextView message = (TextView) rootView.findViewById(R.id.message);
        message.setText(messageBar.getBarText());
        // 显示会议通知栏时，如果记录面板正在显示，先收起
        if (isPagerVisible()) {
            hidePager();
        }
        // Only a VoipRecordActivity host is told; with any other host, only this fragment's layout
        // changes.
        if (getActivity() != null && getActivity() instanceof VoipRecordActivity) {
            ((VoipRecordActivity) getActivity()).showVoipBar(true);
        }
    }

    public void hideMessageBar() {
        View layout = rootView.findViewById(R.id.layout_message_bar);
        layout.setVisibility(View.GONE);
        if (getActivity() != null && getActivity() instanceof VoipRecordActivity) {
            ((VoipRecordActivity) getActivity()).showVoipBar(false);
        }
    }

    void hidePager() {
        rootView.findViewById(R.id.layout_pager).setVisibility(View.GONE);
    }

    /**
     * Closes the pager whenever a child panel posts a cancel event.
     */
    @Subscribe
    public void onChildCloseEvent(VoipEventCancelPanel event) {
        hidePager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus registration is tied to the fragment's lifetime, not its view's; it is undone in
        // onDestroy.
        HiApplication.getInstance().registerBus(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is attached before rootView is inflated and released in onDestroyView, so
        // it is bound to this view's life.
        VoipBarPresenter.getInstance().attach(this);
        rootView = inflater.inflate(R.layout.voip_record_current_meet, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        HiApplication.getInstance().unregisterBus(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        VoipBarPresenter.getInstance().release();
        super.onDestroyView();
    }

    /**
     * Refreshes the conference state on each resume, before the superclass call.
     */
    @Override
    public void onResume() {
        VoipBarPresenter.getInstance().refreshConference();
        super.onResume();
    }
}
