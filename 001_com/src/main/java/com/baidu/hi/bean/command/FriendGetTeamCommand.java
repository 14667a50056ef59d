/*
 * Requests the friend team list, asking for the name, online and total fields, and sends no body.
 */
package com.baidu.hi.bean.command;

public class FriendGetTeamCommand extends FriendCommand {
    public FriendGetTeamCommand() {
        super("get_team", "2.0");
        addParam("fields", "name;online;total");
    }

    public static String getCommandKey() {
        return "friend:get_team";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
