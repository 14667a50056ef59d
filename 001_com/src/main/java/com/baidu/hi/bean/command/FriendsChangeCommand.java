/*
 * Asks for friend list changes since the stored friends-list change timestamp. The timestamp is
 * passed as decimal text together with the friends list type, and no body is built.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.bean.response.QueryChangeResponse;
import com.baidu.hi.logic.IncrementalUpdateLogic;

public class FriendsChangeCommand extends QueryChangeListCommand {
    public FriendsChangeCommand() {
        super(String.valueOf(IncrementalUpdateLogic.getInstance().getChangeTimestamp(
                QueryChangeResponse.E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_FRIENDS)),
                QueryChangeResponse.E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_FRIENDS);
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
