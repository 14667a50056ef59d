package com.baidu.hi.voice.record.logic;

import java.util.Comparator;

/**
 * 用于按字母序排序字符串链表.
 *
 */
class ConferenceRecord$1 implements Comparator<String> {
    final /* synthetic */ ConferenceRecord record;

    ConferenceRecord$1(ConferenceRecord conferenceRecord) {
        record = conferenceRecord;
    }

    @Override
    public int compare(String o1, String o2) {
        return Integer.compare(o1.compareTo(o2), 0);
    }
}
