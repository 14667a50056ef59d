package com.baidu.hi.entity;

/**
 * A contact picked for a web app, with the chat session the app opened with it.
 */
public class CharacterContacts {

    private String sessionid;

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
