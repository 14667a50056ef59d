/*
 * Lets chat code treat people and agents alike: subclasses supply the id, display name, head md5
 * and status, and getShowName returns the display name unless a subclass overrides it.
 */
package com.baidu.hi.entity;

/**
 * What a chat shows for a sender that may be a person or an agent: an id, a status, a head image
 * and a name.
 */
public abstract class ContactBase {

    public abstract long getImid();

    public abstract String getDisplayName();

    public abstract String getHeadMd5();

    public abstract int getStatus();

    /**
     * The name shown next to the sender's messages.
     */
    public String getShowName() {
        return getDisplayName();
    }
}
