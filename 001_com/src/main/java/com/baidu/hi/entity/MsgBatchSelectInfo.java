/*
 * Tracks a batch selection of chat messages as two parallel lists, the messages and their msg ids,
 * plus the message last long-pressed. addSelected and removeSelected keep both lists in step, and
 * canSelectMore caps the selection at 100 messages; addSelected does not check that cap itself.
 */
package com.baidu.hi.entity;

import java.util.ArrayList;
import java.util.List;

public class MsgBatchSelectInfo {
    private final List<ChatMessage2> batchSelectChats = new ArrayList<>();
    private final List<Long> batchSelectIds = new ArrayList<>();

    private ChatMessage2 longClickedMsg;

    /**
     * 检查当前选中数量是否可以继续追加
     *
     * @return true=可以
     */
    public boolean canSelectMore() {
        // Counts messages, so with 100 already selected this returns false.
        return batchSelectChats.size() < 100;
    }

    /**
     * 获取选中的数据id列表
     */
    public List<Long> getBatchSelectIds() {
        // Returns the internal list itself, not a copy.
        return batchSelectIds;
    }

    /**
     * 获取选中的数据列表
     */
    public List<ChatMessage2> getBatchSelectChats() {
        return batchSelectChats;
    }

    /**
     * 记录被列表长按操作的消息
     *
     * @param msg 长按消息
     */
    public void setLongClickedMsg(final ChatMessage2 msg) {
        longClickedMsg = msg;
    }

    /**
     * 追加一个选中数据
     *
     * @param chatMessage 选中数据
     * @return 是否加入成功
     */
    public boolean addSelected(final ChatMessage2 chatMessage) {
        // Returns false on null; ArrayList.add returns true, so both lists grow together and the
        // same message can be added twice.
        return chatMessage != null && batchSelectChats.add(chatMessage)
                && batchSelectIds.add(chatMessage.getMsgId());
    }

    /**
     * 移除一个选中数据
     *
     * @param chatMessage 移除数据
     * @return false=移除失败，可能是数据根本就没被包含进去
     */
    public boolean removeSelected(final ChatMessage2 chatMessage) {
        // The id is removed only when the message was found first; the id is passed boxed, so
        // List.remove(Object) removes by value, not by index.
        return chatMessage != null && batchSelectChats.remove(chatMessage)
                && batchSelectIds.remove(chatMessage.getMsgId());
    }

    @Override
    public String toString() {
        return "MsgBatchSelectInfo{"
                +
                "longClickedMsg=" + longClickedMsg
                +
                ", batchSelectChatInformations=" + batchSelectChats
                +
                '}';
    }
}
