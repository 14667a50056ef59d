/*
 * Runnable built with a fresh member list and an online count; it writes the count label as
 * online/total, sizes the grid to at most three columns with side padding that narrows once the
 * grid is full, then swaps the list into the adapter and redraws.
 */
package com.baidu.hi.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.voice.entities.Participant;

import java.util.List;

class ConferenceFragment$3 implements Runnable {
    final int onlineCount;
    final ConferenceFragment fragment;
    final List<Participant> members;

    ConferenceFragment$3(ConferenceFragment conferenceFragment, int i, List list) {
        this.fragment = conferenceFragment;
        this.onlineCount = i;
        this.members = list;
    }

    @SuppressLint("SetTextI18n")
    @Override // java.lang.Runnable
    public void run() {
        this.fragment.memberCountView.setText(this.onlineCount + "/" + this.members.size());
        Context context = this.fragment.getContext();
        // Fewer than three members gives one column per member with 83dp padding, e.g. two members
        // give two columns; three or more give three columns and 33dp padding. An empty list sets
        // zero columns.
        if (this.members.size() < 3) {
            this.fragment.memberGrid.setNumColumns(this.members.size());
            // Padding is skipped when the fragment has no context, but the column count above is
            // still set.
            if (context != null) {
                this.fragment.memberGrid.setPadding(ToastUtil.dip2px(context, 83.0f), 0, ToastUtil.dip2px(this.fragment.getContext(), 83.0f), 0);
            }
        } else {
            this.fragment.memberGrid.setNumColumns(3);
            if (context != null) {
                this.fragment.memberGrid.setPadding(ToastUtil.dip2px(context, 33.0f), 0, ToastUtil.dip2px(this.fragment.getContext(), 33.0f), 0);
            }
        }
        this.fragment.memberAdapter.setMembers(this.members);
        this.fragment.memberAdapter.notifyDataSetChanged();
    }
}
