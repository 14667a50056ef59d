/*
 * Sends a q_type query for one id, passed in decimal as the q parameter, with no body. The id is
 * also logged at debug level.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.utils.LogUtil;

public class FriendQTypeCommand extends FriendCommand {
    private final long queryId;

    public FriendQTypeCommand(long queryId) {
        super("q_type", "1.0");
        this.queryId = queryId;
        LogUtil.d("FriendQTypeCommand", "==================== q_type id = " + queryId);
        addParam("q", "" + this.queryId);
    }

    public static String getCommandKey() {
        return "friend:q_type";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
