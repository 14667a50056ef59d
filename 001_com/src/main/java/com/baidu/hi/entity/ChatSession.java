/*
 * Holds one row of the share-target lists, either a chat row (item type 2 from the no-arg
 * constructor) or a header or divider row built with an explicit item type. A single targetId
 * backs every id accessor (imid, gid, opposite uid, unique id), and a single headUrl backs the
 * head, avatar and avatar-url accessors, so whichever setter runs last decides the value. The two
 * names fall back to each other: getName and getDisplayName each return the other field when their
 * own one is empty.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

/**
 * A chat offered as a share target: the chat type (1 friend, 2 group, 6 topic, 7 public
 * account), the id of the friend, group or account, the names and head image to show, whether
 * the user picked it, and (in the recent list) the text of its newest message.
 */
public class ChatSession {

    private int type;

    private long targetId;

    private String name;

    private String displayName;

    private String groupName;

    private String headUrl;

    private int subType;

    private int itemType;

    private boolean selected;

    private String msgBody;

    /**
     * A conversation row of the share lists (item type 2).
     */
    public ChatSession() {
        // Item type 2 marks a chat row; getViewType returns this same value, so an adapter picks
        // the row layout from it.
        this.itemType = 2;
    }

    /**
     * A row of the share list that is no chat: a header or divider of the given item type.
     */
    public ChatSession(int itemType) {
        this.itemType = itemType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public int getSubType() {
        return subType;
    }

    public int getItemType() {
        return itemType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The Long is unboxed into the primitive field, so callers must pass a non-null value; setImid
     * has the same precondition.
     */
    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setImid(Long imid) {
        this.targetId = imid;
    }

    public long getImid() {
        return targetId;
    }

    public long getGid() {
        return targetId;
    }

    public long getOppositeUid() {
        return targetId;
    }

    public long getUniqueId() {
        return targetId;
    }

    /**
     * Example: name "" and displayName "Li" gives "Li"; when both are empty, displayName is
     * returned as it is, which may be null.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? displayName : name;
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    public void setHead(String head) {
        this.headUrl = head;
    }

    public void setAvatar(String avatar) {
        this.headUrl = avatar;
    }

    public String getAvatar() {
        return headUrl;
    }

    public String getAvatarUrl() {
        return headUrl;
    }

    public int getViewType() {
        return itemType;
    }

    /**
     * The text of the chat's newest message, as the chat shows it.
     */
    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }
}
