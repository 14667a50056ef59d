/*
 * Holds the chat details attached to a note: chat type, chat id and name, message id and a list of
 * image ids, each with a plain getter and setter. NoteDao writes it as a JSON object into the note
 * table's chatSource column and parses it back from there.
 */
package com.baidu.hi.notes.bean;

import com.baidu.hi.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class NotesChatSourceEntity extends BaseEntity implements Serializable {

    private int chatType;

    private long chatId;

    private String chatName;

    private long chatMsgId;

    /**
     * May be null; setImgIds keeps the caller's list reference rather than copying it.
     */
    private List<Long> imgIds;

    public long getChatId() {
        return chatId;
    }

    public long getChatMsgId() {
        return chatMsgId;
    }

    public String getChatName() {
        return chatName;
    }

    public int getChatType() {
        return chatType;
    }

    public List<Long> getImgIds() {
        return imgIds;
    }

    public void setChatId(final long chatId) {
        this.chatId = chatId;
    }

    public void setChatMsgId(final long chatMsgId) {
        this.chatMsgId = chatMsgId;
    }

    public void setChatName(final String chatName) {
        this.chatName = chatName;
    }

    public void setChatType(final int chatType) {
        this.chatType = chatType;
    }

    public void setImgIds(final List<Long> imgIds) {
        this.imgIds = imgIds;
    }

    /**
     * Leaves out imgIds, so two instances that differ only in their images print the same.
     */
    @Override
    public String toString() {
        return "chatType:" + chatType + ",chatId:" + chatId + ",chatName:" + chatName + ",chatMsgId:" + chatMsgId;
    }

}
