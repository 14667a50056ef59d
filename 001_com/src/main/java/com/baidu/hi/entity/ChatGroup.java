/*
 * A read-only value with getters only: the constructor sets type, targetId and groupName, and no
 * setter changes them afterwards. groupName is kept as given, null included.
 */
package com.baidu.hi.entity;

/**
 * A chat a person takes part in, as a call record lists it: the chat type, the chat's id and the
 * group's name.
 */
public class ChatGroup {

    private int type;

    private long targetId;

    private String groupName;

    public ChatGroup(int type, long targetId, String groupName) {
        this.type = type;
        this.targetId = targetId;
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getGroupName() {
        return groupName;
    }
}
