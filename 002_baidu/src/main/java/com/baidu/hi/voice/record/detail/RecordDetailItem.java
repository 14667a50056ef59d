/*
 * Holds one row of the detail list, with final fields set only in the constructor. The activity
 * turns each row into text: a header row shows day, and a call row shows the time of day of its
 * record's begin time.
 */
package com.baidu.hi.voice.record.detail;

import com.baidu.hi.voice.record.logic.ConferenceRecord;

/**
 * One row of the record detail list: either the header of a day or one call of that day.
 */
class RecordDetailItem {

    /**
     * The day's label: today, yesterday or the formatted date.
     */
    final String day;

    final ConferenceRecord record;

    /**
     * True for the day's header row, false for a call row.
     */
    final boolean header;

    RecordDetailItem(String day, ConferenceRecord record, boolean header) {
        this.day = day;
        this.record = record;
        this.header = header;
    }
}
