/*
 * Mutable event with two string fields that stay null until their setters run; toString prints
 * both as they stand, so a null shows as "null".
 */
package com.baidu.hi.receipt;

import com.baidu.hi.HiEvent;

/**
 * Carries the locally stored text and time of a receipt message, shown above its read details.
 */
public class ReceiptMsgLocalDetailGettedEvent extends HiEvent {

    private String content;

    private String time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ReceiptMsgLocalDetailGettedEvent{content=" + content + ", time=" + time + "}";
    }
}
