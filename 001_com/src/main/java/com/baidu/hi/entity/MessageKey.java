/*
 * Groups the ids that place a message (msgId2, basementId, subId, cutCount); toString prints them
 * under a MessageChatIDs label.
 */
package com.baidu.hi.entity;

/**
 * 功能：消息的基准Key
 */

public class MessageKey {

    public long msgId2;

    public int cutCount;

    public long basementId;


    public int subId;

    @Override
    public String toString() {
        return "MessageChatIDs{" +
                "cutCount=" + cutCount +
                ", sBasementID=" + basementId +
                ", sMsgID2=" + msgId2 +
                ", subID=" + subId +
                '}';
    }
}
