/*
 * Calendar-event kind of Message2 that adds organizer, start and end times, total size and a
 * calendar UID. It derives its storage location from the inherited account and message ids, and
 * getFileUrl builds a file URL on that location.
 */
package com.baidu.hi.email.store;

public class EmailCalendarEvent extends Message2 {
    private String organizer;
    private long totalSize;
    private long endTime;
    private long mStartTime;
    private String calendarUid;

    @Override
    public String getLocation() {
        // Both ids must be set (not -1): account 3 and id 42 give "3/42", otherwise null.
        if (getAccountId() != -1 && getId() != -1) {
            return getAccountId() + "/" + getId();
        } else {
            return null;
        }
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCalendarUid(String calendarUid) {
        this.calendarUid = calendarUid;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getOrganizer() {
        return organizer;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getCalendarUid() {
        return calendarUid;
    }

    @Override
    public String getFileUrl() {
        // The trailing slash makes the URL name the event's directory under the mail directory
        // rather than a file.
        return "file://" + EmailAccountManager.getInstance().getMailDirectory() + "/" + getLocation() + "/";
    }
}
