/*
 * Builds the group get_member request, version 1.5, which asks for one page of a group's member
 * list and has no body.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.utils.LogUtil;

/**
 * get_member, get_member_notify
 */
public class GroupGetMemberCommand extends GroupCommand {

    public final long gid;
    private final int page;

    public GroupGetMemberCommand(long gid, int page, int mimestamp) {
        super("get_member", "1.5");
        LogUtil.i(" GroupGetMemberCommand", "获取群成员列表:" + gid + ":page:" + page);
        this.gid = gid;
        this.page = page;
        addParam("gid", String.valueOf(gid));
        // Page size is fixed at 250, so only the gid, page number and timestamp vary between
        // requests.
        addParam("pagesize", String.valueOf(250));
        addParam("page", String.valueOf(this.page));
        // The timestamp argument is sent unchanged under the timestamp parameter.
        addParam("timestamp", String.valueOf(mimestamp));
    }

    public static String getCommandKey() {
        return "group:get_member";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
