/*
 * A holder of constants that cannot be instantiated; each value is the literal a listener gets
 * under the "action" key.
 */
package com.baidu.hi.webapp.core.webview.module.device;

/**
 * The actions a screen reports to a device module's listener (the "action" value of the map it
 * hands over).
 */
public final class ActionType {

    /** The watched thing answered. */
    public static final String success = "success";

    private ActionType() {
    }
}
