/*
 * Routes the adapter's row events to the record list fragment. The delete button's click goes to
 * the presenter's removeRecord with the row position, the call button opens the record action
 * dialogs, and the row area opens the detail screen.
 */
package com.baidu.hi.voice.record.list;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.baidu.hi.voice.record.detail.VoipRecordDetailActivity;

class RecordItemListener implements RecordListAdapter.ItemListener {
    final RecordListFragment outer;

    RecordItemListener(RecordListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onItemClick(RecordListEntry item, int position) {
        outer.presenter.removeRecord(item.getItem(), position);
    }

    @Override
    public void onItemCall(RecordListEntry item, RecyclerView.ViewHolder holder) {
        RecordDialogs.showRecordActions(item.getItem(), outer.getActivity());
    }

    @Override
    public void onItemDetail(RecordListEntry item, RecyclerView.ViewHolder holder) {
        Intent intent = VoipRecordDetailActivity.createEnterIntent(
                outer.getActivity(), item.getItem());
        FragmentActivity activity = outer.getActivity();
        // The result returns under request code 10000; nothing starts when the fragment has no
        // activity.
        if (activity != null) {
            activity.startActivityForResult(intent, 10000);
        }
    }
}
