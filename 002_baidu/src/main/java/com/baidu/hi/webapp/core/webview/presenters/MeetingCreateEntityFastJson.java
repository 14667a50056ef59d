/*
 * Carries the fields of a meeting-creation entity as a bean extending BaseEntity: three long
 * identifiers (boxId, cid, topicId) and a string checkCode. Each accessor reads or replaces one
 * field and does no validation.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 * 会议创建实体
 */
public class MeetingCreateEntityFastJson extends BaseEntity {
    private long boxId;
    /**
     * Only the string field can be null; the long fields read as 0 until they are set.
     */
    private String checkCode;
    private long cid;
    private long topicId;

    public long getBoxId() {
        return boxId;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public long getCid() {
        return cid;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setBoxId(long boxId) {
        this.boxId = boxId;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
