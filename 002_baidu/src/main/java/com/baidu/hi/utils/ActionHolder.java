/*
 * Pairs an action string, empty by default rather than null, with the ActionProvider that supplies
 * it; both are plain mutable properties with no checks.
 */
package com.baidu.hi.utils;

/**
 * @ClassName: ActionHolder
 */
public class ActionHolder {

    private ActionProvider listener;
    private String action = "";

    public void setListener(ActionProvider listener) {
        this.listener = listener;
    }

    public ActionProvider getListener() {
        return listener;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
