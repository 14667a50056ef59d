/*
 * Holds one row's ids, display name, head url and type flag, all set by plain setters. Only
 * getUserInfo does any work: it fetches the person's stored profile from FriendManager by imid on
 * every call.
 */
package com.baidu.hi.entity;

import com.baidu.hi.logic.FriendManager;

/**
 * A row of the contacts tab's recent list: a person chatted with lately or followed, or a section
 * title (id -101) whose name is the title's text.
 */
public class RecentContact {
    private long id;
    private long imid;
    private String displayName;
    private String headUrl;
    /** 1 on the followed people's title row, which shows the follow mark; 0 otherwise. */
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getImid() {
        return imid;
    }

    public void setImid(long imid) {
        this.imid = imid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The person's profile as stored now; null for a title row or a person not stored. */
    public Friend getUserInfo() {
        // Nothing is cached, so each call reflects the store at that moment; an imid of 0 or below
        // skips the lookup entirely.
        return imid > 0 ? FriendManager.getInstance().getFriend(imid) : null;
    }
}
