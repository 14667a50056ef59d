/*
 * Result of a contact query: the contacts list, a level and a loaded flag, with the request
 * sequence number inherited from SeqBase.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.entity.FriendInfo;

import java.util.List;

public class ContactQueryResult extends SeqBase {

    private List<FriendInfo> contacts;

    private int level;

    private boolean loaded;

    public List<FriendInfo> getContacts() {
        return contacts;
    }

    public void setContacts(List<FriendInfo> contacts) {
        this.contacts = contacts;
    }

    /**
     * Package-private, so only code in this package marks the result as loaded.
     */
    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
