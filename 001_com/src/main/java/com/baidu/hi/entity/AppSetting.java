/*
 * A plain holder of public boolean flags, all false on construction. It has no methods and checks
 * nothing, so any combination of flags can be set.
 */
package com.baidu.hi.entity;

/**
 * The user's message settings as the settings table stores them: alerts, push, what syncs, and
 * the group assistant.
 */
public class AppSetting {

    public boolean sound;

    public boolean shock;

    public boolean pushMessage;

    public boolean syncConversation;

    public boolean syncMessage;

    public boolean multipeerOnline;

    /** Show the message text in notifications. */
    public boolean showDetail;

    public boolean useGroupAssistant;
}
