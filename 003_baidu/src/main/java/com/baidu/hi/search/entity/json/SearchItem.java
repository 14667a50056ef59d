/*
 * Bean for one chat history hit in a search payload, filled through setters. Which chat the hit
 * belongs to depends on type: 0 is looked up through suid and to, any other value through gid. A
 * reader must branch on type before choosing which ids to trust.
 */
package com.baidu.hi.search.entity.json;

/**
 * A chat history hit: in which chat (type 0 a friend's, by suid and to; otherwise a group's or a
 * topic's, by gid), which message, its text around the match and how many hits the chat has.
 */
public class SearchItem {

    private int type;

    private long suid;

    private long to;

    private long gid;

    private long from;

    private long sMsgId2;

    private long sBaseMsgId;

    private String body;

    /** Whether body was cut at its start or end. */
    private boolean startTrimed;

    /**
     * Whether body was cut at its end; read it together with startTrimed when showing the excerpt.
     */
    private boolean endTrimed;

    /**
     * The number of hits within this chat, so one item can stand for several matched messages.
     */
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSuid() {
        return suid;
    }

    public void setSuid(long suid) {
        this.suid = suid;
    }

    public long getTo() {
        return to;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getFrom() {
        return from;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public long getSMsgId2() {
        return sMsgId2;
    }

    public void setSMsgId2(long sMsgId2) {
        this.sMsgId2 = sMsgId2;
    }

    public long getsBaseMsgId() {
        return sBaseMsgId;
    }

    public void setsBaseMsgId(long sBaseMsgId) {
        this.sBaseMsgId = sBaseMsgId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isStartTrimed() {
        return startTrimed;
    }

    public void setStartTrimed(boolean startTrimed) {
        this.startTrimed = startTrimed;
    }

    public boolean isEndTrimed() {
        return endTrimed;
    }

    public void setEndTrimed(boolean endTrimed) {
        this.endTrimed = endTrimed;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
