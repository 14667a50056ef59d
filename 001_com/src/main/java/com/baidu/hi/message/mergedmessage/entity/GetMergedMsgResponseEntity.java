/*
 * Response envelope returned when fetching a merged message: a status code, log id, message text
 * and timestamp wrapped around a MergedMessageEntity payload. It is a mutable bean filled through
 * setters and read through getters, with no validation of any field.
 */
package com.baidu.hi.message.mergedmessage.entity;

import com.baidu.hi.BaseEntity;

/**
 * 类描述：获取融合消息返回的实体
 */
public class GetMergedMsgResponseEntity extends BaseEntity {
    private int code;
    private long logId;
    private String msg;
    private long timestamp;
    /**
     * Stays null unless setData is called, so readers of getData must allow for null.
     */
    private MergedMessageEntity data;

    public int getCode() {
        return code;
    }

    public MergedMessageEntity getData() {
        return data;
    }

    public long getLogId() {
        return logId;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(MergedMessageEntity data) {
        this.data = data;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Builds a one-line dump; data is appended through its own toString, or as the text null
        // when unset.
        return new StringBuilder()
                .append("GetMergedMsgResponseEntity{")
                .append("code=").append(code)
                .append(", logId=").append(logId)
                .append(", msg='").append(msg).append('\'')
                .append(", timestamp=").append(timestamp)
                .append(", data=").append(data)
                .append('}').toString();
    }
}
