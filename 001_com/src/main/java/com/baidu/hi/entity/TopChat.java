/*
 * Records whether a chat, identified by id and type, is pinned, with a pin time and a display
 * name. Equality and the hash code use only chatId and chatType. So objects that differ in top,
 * topTime or name count as the same chat in sets and maps.
 */
package com.baidu.hi.entity;

public class TopChat {

    private int top;        //群组置顶

    private long topTime;
    private long chatId;

    private int chatType;

    private String name;        //聊天对象名称
    /**
     * Returns the raw int flag despite the boolean-style name.
     */
    public int isTop() {
        return top;
    }

    public TopChat(){

    }
    public TopChat(long chatId, int chatType, int top, long topTime) {
        this.chatId = chatId;
        this.chatType = chatType;
        this.top = top;
        this.topTime = topTime;
    }
    /**
     * Leaves top and topTime at 0 and name null, which is enough to match an entry because
     * equality ignores those fields.
     */
    public TopChat(long chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TopChat topChat = (TopChat) o;

        if (chatId != topChat.chatId) return false;
        if (chatType != topChat.chatType) return false;

        return true;
    }

    public long getChatId() {
        return chatId;
    }

    public int getChatType() {
        return chatType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, then mixes in chatType; e.g.
        // chatId 1, chatType 2 gives 31 * 1 + 2 = 33.
        int result = (int) (chatId ^ (chatId >>> 32));
        result = 31 * result + chatType;
        return result;
    }

    /**
     * Changing chatId or chatType on an object held in a hash set or used as a map key changes its
     * hash, and lookups may then miss it.
     */
    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setName(String name) {
        this.name = name;
    }
    @Override
    public String toString() {
        // Name is left out of the text.
        final StringBuffer sb = new StringBuffer();
        sb.append(" chatId = " + chatId);
        sb.append(", chatType = " + chatType);
        sb.append(", isTop = " + top);
        sb.append(", topTime = " + topTime);
        return sb.toString();
    }
}
