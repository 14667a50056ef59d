package com.baidu.hi.voice.record.logic;

import java.util.Comparator;

/**
 * 用于按升序排序id链表.
 *
 */
class ConferenceRecord$2 implements Comparator<Long> {
    final /* synthetic */ ConferenceRecord record;

    ConferenceRecord$2(ConferenceRecord conferenceRecord) {
        record = conferenceRecord;
    }

    @Override
    public int compare(Long id1, Long id2) {
        if (id1 > id2) {
            return 1;
        } else if (id1 < id2) {
            return -1;
        } else {
            return 0;
        }
    }
}
