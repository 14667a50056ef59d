/*
 * Carries the ids of one message receipt; equals treats two receipts as the same when their msgId
 * values match.
 */
package com.baidu.hi.entity;

/**
 * 功能:消息回执实体
 */
public class AckEntity {
    public long msgId;
    public long from;
    public long sequence;
    public int type;
    public long sessionId;
    public long chatId;
    public long baseMsgId;

    @Override
    public boolean equals(Object obj) {
        if (msgId == ((AckEntity) obj).msgId) {
            return true;
        }
        return false;
    }
}
