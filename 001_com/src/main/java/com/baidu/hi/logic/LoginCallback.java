package com.baidu.hi.logic;

/**
 * Marks a screen that can send the user to sign in (LoginLogic.login) and take the session back
 * once signed in. The screen's own presenter interface carries the calls; nothing is called
 * through this type.
 */
public interface LoginCallback {
}
