/*
 * Carries one flag on the bus, true for granted and false for withdrawn. The flag stays false
 * until setAuthed is called.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 企业认证状态改变: posted when the user's corp authentication is granted or withdrawn.
 */
public class AuthedChangeEvent extends BaseEvent {
    private boolean authed;

    public boolean isAuthed() {
        return authed;
    }

    public void setAuthed(final boolean authed) {
        this.authed = authed;
    }
}
