/*
 * Immutable holder of the signed-in user's details as the host passes them to pages: four strings
 * set once in the constructor and read back through getters. Any of them may be null; nothing here
 * checks them.
 */
package com.baidu.browser.sailor.feature.jsapi;

/**
 * The signed-in user as the host tells it to pages: name, id, device id and picture.
 */
public class LoginUserInfo {

    private final String userName;
    private final String uid;
    private final String cuid;
    private final String userImg;

    public LoginUserInfo(String userName, String uid, String cuid, String userImg) {
        this.userName = userName;
        this.uid = uid;
        this.cuid = cuid;
        this.userImg = userImg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUid() {
        return uid;
    }

    public String getCuid() {
        return cuid;
    }

    public String getUserImg() {
        return userImg;
    }
}
