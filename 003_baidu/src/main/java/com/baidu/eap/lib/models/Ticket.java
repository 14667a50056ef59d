/*
 * Carries one login attempt's inputs (credentials, optional country code, captcha answer and its
 * key) together with result flags and a Session.
 */
package com.baidu.eap.lib.models;

/**
 * 表示登录要做的动作
 */
public class Ticket {

    /** 登录时使用的用户名。*/
    public String username;

    /** 登录时使用的密码。*/
    public String password;

    /** 国家代码，该字段可选。*/
    public String countryCode = "";

    /** 登录时使用的验证码。*/
    public String verifyCode;

    /** 验证码对应的标识。*/
    public String vcodeKey;

    /** 登录返回是否成功。*/
    public boolean success;

    public Session newSession;

    /** 验证码图片id。*/
    public String captchaKey;

    /** 登录输入方式。*/
    public int loginType;

    public String secretMsg;

    /**
     * When non-null and non-empty, isSavePassword returns true.
     */
    public String[] secretMessageCallback = null;

    /** 是否记住密码 */
    public boolean rememberMe = false;

    /**
     * Set to true only by the three-argument constructor, which the two-argument one delegates to;
     * the other constructors leave it false.
     */
    public boolean firstTime;

    public Ticket(String username) {
        this.username = username;
    }

    public Ticket() {}

    public Ticket(String username, String password) {
        this(username, password, null);
    }

    public Ticket(String username, String password, String[] secretMessageCallback) {
        firstTime = true;
        this.username = username;
        this.password = password;
        this.secretMessageCallback = secretMessageCallback;
    }

    /**
     * Both the answer and its key must be non-null; an empty string still counts as present.
     */
    public boolean hasVerifyCode() {
        return verifyCode != null && vcodeKey != null;
    }

    public boolean isSavePassword() {
        return secretMessageCallback != null && secretMessageCallback.length > 0;
    }

    public boolean requireBindDevice() {
        return false;
    }
}
