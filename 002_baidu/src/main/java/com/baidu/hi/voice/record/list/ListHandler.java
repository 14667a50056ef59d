/*
 * Forwards message codes 131136 and 36886 to the record list fragment as a refresh and ignores all
 * others. The fragment is held weakly, so messages that arrive after it is collected do nothing.
 */
package com.baidu.hi.voice.record.list;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ListHandler extends Handler {
    private final WeakReference<RecordListFragment> viewRef;

    ListHandler(RecordListFragment view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final RecordListFragment view = viewRef.get();
        if (view == null) {
            return;
        }

        switch (msg.what) {
            case 131136:
            case 36886:
                view.refreshRecords();
                break;
            default:
                break;
        }
    }
}
