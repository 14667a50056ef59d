/*
 * Mutable holder for an account's tokens and uid, filled from a login response or read back from
 * preferences.
 */
package com.baidu.eap.lib.models;

public class Session {

    private String account;
    private String loginToken;
    private String eapToken;
    private String accToken;
    private long uid;

    public String getAccToken() {
        return accToken;
    }

    public String getAccount() {
        return account;
    }

    public String getEapToken() {
        return eapToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Needs non-empty login and EAP tokens, a uid of zero or more, and a non-null account, which
     * may be empty. The access token is not checked.
     */
    public boolean isAvailable() {
        return loginToken != null && loginToken.length() != 0
                && eapToken != null && eapToken.length() != 0
                && uid >= 0 && account != null;
    }

    public void setAccToken(String accToken) {
        this.accToken = accToken;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setEapToken(String eapToken) {
        this.eapToken = eapToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return String.format("{%s %s %s %s %s}",
                account, uid, loginToken, eapToken, accToken
        );
    }
}
