package com.baidu.hi.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {

    public int type;
    public long chatId;
    public String username;
    public String nickname;
    public int showType;
    public String avatarUrl;
    public String draft;
    public String lastMessage;
    public long lastRead;
    public long lastMessageTime;
    public int unreadCount;
    public long createTime;
    public boolean muted;
    public boolean isTop;
    public long sortTime;
    public String lastMessageId;
    public String extra;
    public boolean hidden;
    public String remarkName;
    public boolean deleted;

    public final List<ChatMessage> members = new ArrayList<>();

    //复制一各相同的队象
    public ContactInfo copy() {
        // Copies the scalar and String fields only. members is not copied: the copy starts with
        // its own empty list, so members added to either object are not seen by the other.
        ContactInfo info = new ContactInfo();

        info.type = type;
        info.chatId = chatId;
        info.username = username;
        info.nickname = nickname;
        info.showType = showType;
        info.avatarUrl = avatarUrl;
        info.draft = draft;
        info.lastMessage = lastMessage;
        info.lastRead = lastRead;
        info.lastMessageTime = lastMessageTime;
        info.unreadCount = unreadCount;
        info.createTime = createTime;
        info.muted = muted;
        info.isTop = isTop;
        info.sortTime = sortTime;
        info.lastMessageId = lastMessageId;
        info.extra = extra;
        info.hidden = hidden;
        info.remarkName = remarkName;
        info.deleted = deleted;

        return info;
    }

}
