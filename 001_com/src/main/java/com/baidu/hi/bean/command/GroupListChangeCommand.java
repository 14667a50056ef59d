/*
 * Asks the server for changes to the group list since the last recorded change timestamp for the
 * groups list type, and sends no body.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.bean.response.QueryChangeResponse;
import com.baidu.hi.logic.IncrementalUpdateLogic;
import com.baidu.hi.utils.ToastUtil;

/**
 * 群组列表变更查询
 */
public class GroupListChangeCommand extends QueryChangeListCommand {

    public GroupListChangeCommand() {
        // The stored timestamp is read once, when the command is constructed, so a later update
        // does not affect an existing instance.
        this(String.valueOf(IncrementalUpdateLogic.getInstance().getChangeTimestamp(
                QueryChangeResponse.E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_GROUPS)));
    }

    // 开关打开时时间戳置为0
    private GroupListChangeCommand(final String timestamp) {
        super(ToastUtil.forceFullRefresh ? "0" : timestamp,
                QueryChangeResponse.E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_GROUPS);
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
