/*
 * Builds the group set_msg_scheme request, version 1.1, which sends gid as a parameter and the
 * scheme number in a msg_scheme body.
 */
package com.baidu.hi.bean.command;

/**
 * set_msg_scheme, set_msg_sheme_notify
 */
public class GroupSetMsgSchemeCommand extends GroupCommand {

    public final long gid;
    public final int scheme;

    public GroupSetMsgSchemeCommand(long gid, int scheme) {
        super("set_msg_scheme", "1.1");
        addParam("gid", String.valueOf(gid));
        this.gid = gid;
        this.scheme = scheme;
    }

    public static String getCommandKey() {
        return "group:set_msg_scheme";
    }

    // ----------------------- override part -------------------------
    @Override
    protected String buildContent() {
        // Built by string concatenation without a serializer; scheme 2 gives <msg_scheme scheme=2
        // />.
        return "<msg_scheme scheme=" + scheme + " />";
    }
}
