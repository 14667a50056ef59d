/*
 * Adds two plain string fields to the group-app file record: the id of the page's JS callbacks and
 * the byte range to resume from. Both are kept per task and shown in toString.
 */
package com.baidu.hi.group.bean;

/**
 * A web app's file download task, kept by taskId: the group-app file record, plus the id its page
 * registered its JS callbacks under and the byte range the page asked to resume from.
 */
public class GroupFileTask extends GroupAppFileEntity {

    private String callbackId;
    private String downRange;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getDownRange() {
        return downRange;
    }

    public void setDownRange(String downRange) {
        this.downRange = downRange;
    }

    @Override
    public String toString() {
        // Appends both extra fields to the parent's text, and prints null fields as "null".
        return super.toString() + " | callbackId:" + callbackId + " | downRange:" + downRange;
    }
}
