/*
 * Builds the body-less group quit request. It sends gid and the four voice verification values as
 * v_url, v_time, v_period and v_code parameters. Replies use group:quit and notifications use
 * group:quit_notify.
 */
package com.baidu.hi.bean.command;

/**
 * quit, quit_notify
 */
public class GroupQuitCommand extends GroupCommand {

    public GroupQuitCommand(long gid, String voiceUrl, String voiceTime, String voicePeriod, String voiceCode) {
        super("quit", "1.0");
        addParam("gid", String.valueOf(gid));

        addParam("v_url", voiceUrl);
        addParam("v_time", voiceTime);
        addParam("v_period", voicePeriod);
        addParam("v_code", voiceCode);
    }

    public static String getCommandKey() {
        return "group:quit";
    }

    public static String getNotifyKey() {
        return getCommandKey() + "_notify";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
