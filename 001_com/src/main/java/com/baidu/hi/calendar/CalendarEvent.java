/*
 * Holds a mutable mapping from an owner, identified by type, source id and source tag, to the id
 * of an event in the device calendar. It also carries a record id, and its setters store values
 * without any checks.
 */
package com.baidu.hi.calendar;

public class CalendarEvent {

    private long recordId;
    /**
     * CalendarReminder sets this to the id returned when the device event is added.
     */
    private long eventId;
    private int type;
    private String sourceId;
    private String sourceTag;

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getType() {
        return type;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public long getEventId() {
        return eventId;
    }
}
