/*
 * Extends the inherited login record with device, enterprise-app, wallet and beep values. Identity
 * and login state such as imid, email, token, bduss, corp id and the authed flag live in
 * UserInfo2, and several methods here are thin readers of them. isCorpAuthed, isEappAuthed and
 * setEappAuthed all share that one authed flag. The beep values hang off beepAgentId, where 0
 * means not registered, and beepTgt, each exposed under more than one getter name.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

import com.baidu.hi.logic.ContactManager;

/**
 * The signed-in account as the account managers keep it and the users table stores it: the login
 * record of UserInfo2 with the mailbox, enterprise-app and beep values read and written around
 * it.
 */
public class UserAccount extends UserInfo2 {

    public int tmsgPolicy;

    /** Set when the account signs in with a passport login handed over by another app. */
    public boolean fromPassport;

    private String deviceType;

    private String cuid;

    private String originalDeviceId;

    private String eappUserId;

    private long eappQtid;

    private int eappStatus;

    /** How the account may pay: 4 means no wallet (the wallet and lucky money entries are hidden). */
    private int walletMethod;


    private String beepTgt;

    private long beepAgentId;

    private boolean beepRefresh;

    public UserAccount() {
    }

    public UserAccount(String account, String bduss, String stoken) {
        super(account, bduss, stoken);
    }

    public UserAccount(String input, String password, boolean isRememberPwd) {
        super(input, password, isRememberPwd);
    }

    public String getDefaultAccount() {
        // Same value as the inherited account name, under the name some callers use.
        return getAccountName();
    }

    public String getEmail() {
        // getEmail and getAccountEmail both return the inherited email field.
        return email;
    }

    public String getAccountEmail() {
        return email;
    }

    /**
     * The passport cookie built from the bduss token, in the quoted form the cookie maps read
     * ("BDUSS"="value";).
     */
    public String getPassportCookie() {
        // A null bduss is written as an empty value, so the result is never null: bduss abc gives
        // "BDUSS"="abc"; and null gives "BDUSS"="";.
        return "\"BDUSS\"=\"" + (getBduss() == null ? "" : getBduss()) + "\";";
    }

    /**
     * An account is usable once it has an imid and a token.
     */
    public boolean isValid() {
        // imid and the token come from UserInfo2; an imid of 0 or below, or a null or empty token,
        // makes the account unusable.
        return imid > 0 && !TextUtils.isEmpty(getToken());
    }

    /**
     * The contact record of the account itself, or null while it isn't loaded.
     */
    public Contact getSelfContact() {
        // Asks ContactManager on every call, so the result follows whatever record the store holds
        // at that moment.
        return ContactManager.getInstance().getContact(imid);
    }

    public boolean isCorpAuthed() {
        // Needs both a positive corp id and the inherited authed flag, the same flag isEappAuthed
        // returns.
        return getCorpId() > 0 && isAuthed();
    }

    /**
     * Whether the user administers the current corp. No answer the client gets names the corp's
     * admins, so this is false: the voice assistant's directory search then asks for verification.
     */
    public boolean isAdmin() {
        return false;
    }

    /**
     * The enterprise user id as a number, or 0 when it isn't one.
     */
    public long getCorpUid() {
        String uid = getUid();
        // isDigitsOnly rejects signs and spaces before parsing, so "-5" and " 5" both give 0.
        if (TextUtils.isEmpty(uid) || !TextUtils.isDigitsOnly(uid)) {
            return 0;
        }
        try {
            // Digits past the long range still throw here, for example a 20-digit id, and that is
            // caught as 0.
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public void setLoginSource(int loginSource) {
        // Writes the inherited loginSource field.
        this.loginSource = loginSource;
    }

    public void setOriginalDeviceId(String originalDeviceId) {
        this.originalDeviceId = originalDeviceId;
    }

    public String getEappUserId() {
        return eappUserId;
    }

    public void setEappUserId(String eappUserId) {
        this.eappUserId = eappUserId;
    }

    public long getEappQtid() {
        return eappQtid;
    }

    public void setEappQtid(long eappQtid) {
        this.eappQtid = eappQtid;
    }

    public int getWalletMethod() {
        return walletMethod;
    }

    public int getEappStatus() {
        return eappStatus;
    }

    public void setEappStatus(int eappStatus) {
        this.eappStatus = eappStatus;
    }

    /** The corp's authentication is UserInfo2's authed flag, which CorpLogic reads. */
    public boolean isEappAuthed() {
        return isAuthed();
    }

    public void setEappAuthed(boolean eappAuthed) {
        // Writes the same inherited flag, so isCorpAuthed follows this value too.
        setAuthed(eappAuthed);
    }

    /**
     * The beep account is the beep app's agent: its id is the agent id, 0 until registered.
     */
    public long getBeepId() {
        return beepAgentId;
    }

    public boolean isBeepRegistered() {
        // Any non-zero id counts as registered, including a negative one.
        return beepAgentId != 0;
    }

    public String getBeepTgt() {
        return beepTgt;
    }

    public String getTgt() {
        // getTgt and getBeepTgt return the same beepTgt.
        return beepTgt;
    }

    public void setBeepTgt(String beepTgt) {
        this.beepTgt = beepTgt;
    }

    public long getBeepAgentId() {
        return beepAgentId;
    }

    public long getAgentId() {
        // The beep agent id again, the same value that getBeepId and getBeepAgentId return.
        return beepAgentId;
    }

    public void setBeepAgentId(long beepAgentId) {
        this.beepAgentId = beepAgentId;
    }

    public boolean isBeepRefresh() {
        return beepRefresh;
    }

    public void setBeepRefresh(boolean beepRefresh) {
        this.beepRefresh = beepRefresh;
    }
}
