/*
 * A plain holder filled from one reply entry, with accessors and no logic. The user type is
 * written through setFlag but read through getUserType, so code that sets it must use the
 * attribute's name. Fields start at 0 and null until set.
 */
package com.baidu.hi.voice.entities;

/**
 * One phone number's entry in the reply to multimedia:id_alloc: the user id the server allocated
 * or found for the number, its name, and the user type (the "flag" attribute; 0 is an IM user).
 */
public class IdAllocResult {

    private long uid;

    private String name;

    private int userType;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserType() {
        return userType;
    }

    public void setFlag(int flag) {
        this.userType = flag;
    }

    @Override
    public String toString() {
        return "IdAllocResult [uid=" + uid + ", name=" + name + ", userType=" + userType + "]";
    }
}
