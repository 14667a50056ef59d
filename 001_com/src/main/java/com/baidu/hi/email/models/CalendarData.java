/*
 * A mutable holder with one getter and one setter per field and no checks. Strings stay null and
 * times stay 0 until set, so a reader cannot tell an unset time from a zero one. Nothing relates
 * the times to each other, so nothing ensures that startTime comes before endTime.
 */
package com.baidu.hi.email.models;

/**
 * A calendar invitation from mail that a web app page asks to show: who sent it and when, its
 * subject, its id, and the time it covers.
 */
public class CalendarData {
    private String id;
    private String fromAddress;
    private String fromName;
    private String subject;
    /**
     * The four times are plain longs with no unit fixed by this class. Comparing one with another
     * only makes sense if they were all set from the same clock.
     */
    private long sendTime;
    private long startTime;
    private long endTime;
    private long lastUpdateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
