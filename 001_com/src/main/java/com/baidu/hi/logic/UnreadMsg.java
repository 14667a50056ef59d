package com.baidu.hi.logic;

import android.support.annotation.NonNull;

import com.baidu.hi.utils.ToastUtil;

/**
 * 未读消息模型
 *
 */
public class UnreadMsg implements Comparable {
    final MessageManager owner;

    public UnreadMsg(MessageManager owner) {
        this.owner = owner;
    }

    boolean isLast; //每个SESSION最后一条消息

    public long msgId2;// 每条消息的唯一标识

    public long msgKeyOne; // 每个消息的序列号

    public int type; // 消息归档类型

    @Override
    public int compareTo(@NonNull Object another) {
        // Arguments are swapped, giving the reverse of the order ToastUtil.compare yields for
        // msgKeyOne.
        return ToastUtil.compare(((UnreadMsg) another).msgKeyOne, this.msgKeyOne);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UnreadMsg unreadMsg = (UnreadMsg) o;

        if (msgId2 != unreadMsg.msgId2 || msgKeyOne != unreadMsg.msgKeyOne) {
            return false;
        }
        // With msgId2 and msgKeyOne equal, type 2 on either side matches any type.
        return type == 2 || unreadMsg.type == 2 || type == unreadMsg.type;

    }

    @Override
    public int hashCode() {
        int result = (int) (msgId2 ^ (msgId2 >>> 32));
        result = 31 * result + (int) (msgKeyOne ^ (msgKeyOne >>> 32));
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "UnreadMsg{" +
                "isLast=" + isLast +
                ", msgId2=" + msgId2 +
                ", msgKeyOne=" + msgKeyOne +
                ", type=" + type +
                '}';
    }
}
