/*
 * Carries a bus event about one video message, named by chat id, message id and message type, with
 * an event code saying what happened. One constructor sets a progress value and the other a text
 * message. videoSize and videoPath keep their defaults unless a caller assigns them later.
 */
package com.baidu.hi.video.otto;

import com.baidu.hi.BaseEvent;

/**
 * 区分来自哪一条视频消息的回调
 */
public class OnVideoEvent extends BaseEvent {
    public static final int EVENT_CODE_STATE_CHANGE = 0;
    public static final int EVENT_CODE_PROGRESS_CHANGE = 1;
    public static final int EVENT_CODE_EXPIRATOIN = 2;
    //点视频预览关闭码
    public static final int EVENT_CODE_PREVIEW_CLOSE = 3;

    public final long chatId;
    public final long msgId;
    public final int msgType;
    public final int eventCode;

    /**
     * These fields stay mutable; which of them matter depends on eventCode and on the constructor
     * used.
     */
    public float progress;
    public long videoSize;
    public String eventMsg;
    public String videoPath;

    public OnVideoEvent(long chatId, long msgId, int msgType, int eventCode, float progress) {
        this.chatId = chatId;
        this.msgId = msgId;
        this.msgType = msgType;
        this.eventCode = eventCode;
        this.progress = progress;
    }

    public OnVideoEvent(long chatId, long msgId, int msgType, int eventCode, String msg) {
        this.chatId = chatId;
        this.msgId = msgId;
        this.msgType = msgType;
        this.eventCode = eventCode;
        this.eventMsg = msg;
    }
}
