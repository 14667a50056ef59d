/*
 * Group command get_card, version 1.0, asking for one member's card, with gid and uid sent as the
 * gid and member params and no content body.
 */
package com.baidu.hi.group.command;

import com.baidu.hi.bean.command.GroupCommand;

public class GetCardRequest extends GroupCommand {
    public final long gid;
    public final long uid;

    public GetCardRequest(final long gid, final long uid) {
        super("get_card", "1.0");
        this.gid = gid;
        this.uid = uid;
        addParam("gid", Long.toString(gid));
        addParam("member", Long.toString(uid));
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
