/*
 * Carries one user's authorisation and usage state: a disabled flag, an authed flag, a status
 * string, a user id and whether authorisation should be refreshed. All are plain fields with no
 * checks. Enablement is stored inverted as disabled and exposed as isEnabled.
 */
package com.baidu.hi.eapp.entity;

/**
 * 代表员工，授权和使用状态
 */
public class UserAuthEntity {
    private boolean disabled;
    private boolean authed;
    private String status;
    private String userId;
    private boolean refreshAuth;

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setAuthed(boolean authed) {
        this.authed = authed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRefreshAuth(boolean refreshAuth) {
        this.refreshAuth = refreshAuth;
    }

    public boolean isRefreshAuth() {
        return refreshAuth;
    }

    public boolean isAuthed() {
        return authed;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Inverts the stored flag, so a new instance reads as enabled. There is no setEnabled; change
     * it through setDisabled.
     */
    public boolean isEnabled() {
        return !disabled;
    }

}
