/*
 * Plain bean for the account fields a page sends. It does no decoding or checking, and each field
 * is null until its setter runs.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 * 账号实体：the mail account a page hands over to save - user name and password, plain or, with
 * type "base64", each Base64-encoded.
 */
public class AccountFastJson extends BaseEntity {
    /**
     * The getters return each value as it was set, with no copy or trimming.
     */
    private String username;
    private String password;
    private String type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
