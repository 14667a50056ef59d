package com.baidu.hi.voice.record.list;

import android.support.annotation.NonNull;

import com.baidu.hi.HiApplication;
import com.baidu.hi.qr.R;

class RecordListEntry {

    private final ConferenceRecordItem item;
    private final String info;

    public RecordListEntry(ConferenceRecordItem item, int unread) {
        this.item = item;
        StringBuilder builder = new StringBuilder();
        if (unread > 0) {
            builder.append(HiApplication.context.getString(R.string.voip_unread_label, unread));
        }
        builder.append(item.getInfo());
        this.info = builder.toString();
    }

    @NonNull
    public ConferenceRecordItem getItem() {
        return item;
    }

    public String getInfo() {
        return info;
    }
}
