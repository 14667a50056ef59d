/*
 * Holds one picked contact in one of two shapes: the chooseId constructor for chats, and the
 * baiduId/userId constructor for people. Fields the chosen constructor does not set stay 0 or
 * null, and sessionid is the only value changed later, through setSessionid.
 */
package com.baidu.hi.entity;

/**
 * A contact picked for a web app, with the chat session the app opened with it. The page gets
 * it as JSON: a person carries its baidu id and user id, a group or topic its chat id.
 */
public class CharacterContacts {

    private final String chooseType;
    private final String chooseName;
    private long chooseId;
    private String baiduId;
    private String userId;
    private String sessionid;

    /**
     * The Long is unboxed into a long field, so passing null throws NullPointerException.
     */
    public CharacterContacts(String chooseType, String chooseName, Long chooseId) {
        this.chooseType = chooseType;
        this.chooseName = chooseName;
        this.chooseId = chooseId;
    }

    /**
     * chooseId stays 0 for a person.
     */
    public CharacterContacts(String chooseType, String chooseName, String baiduId, String userId) {
        this.chooseType = chooseType;
        this.chooseName = chooseName;
        this.baiduId = baiduId;
        this.userId = userId;
    }

    public String getChooseType() {
        return chooseType;
    }

    public String getChooseName() {
        return chooseName;
    }

    public long getChooseId() {
        return chooseId;
    }

    public String getBaiduId() {
        return baiduId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
