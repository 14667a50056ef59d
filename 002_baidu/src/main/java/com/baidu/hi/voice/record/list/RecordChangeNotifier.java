/*
 * Runnable that, when run, posts a new VoipEventRecordChange through HiApplication's postEvent, so
 * the post can be queued or delayed like any task.
 */
package com.baidu.hi.voice.record.list;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.event.VoipEventRecordChange;

class RecordChangeNotifier implements Runnable {
    final RecordListFragment outer;

    RecordChangeNotifier(RecordListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        HiApplication.getInstance().postEvent(new VoipEventRecordChange());
    }
}
