/*
 * Builds the group find request, version 2.0, which sends the gid to look up as a parameter and
 * has no body.
 */
package com.baidu.hi.bean.command;

/**
 * find, find_notify
 */
public class GroupFindCommand extends GroupCommand {

    public GroupFindCommand(long gid) {
        super("find", "2.0");
        addParam("gid", String.valueOf(gid));
    }

    public static String getCommandKey() {
        return "group:find";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
