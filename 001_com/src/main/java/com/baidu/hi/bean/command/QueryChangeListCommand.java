/*
 * Asks the server whether a list of the given type changed since a timestamp. It sends uid,
 * timestamp and list type as parameters and builds no body.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.bean.response.QueryChangeResponse;
import com.baidu.hi.common.AccountManager;

/**
 * 查询服务器列表是否更新命令.
 *
 */

public class QueryChangeListCommand extends BatchCommand {
    // 列表类型的key
    private final String key;

    /**
     * 创建查询服务器列表是否更新命令.
     * @param type 当前列表类别
     */
    QueryChangeListCommand(String timestamp, QueryChangeResponse.E_LIST_CHANGE_TYPE type) {
        super("get_list_change", "2.6");
        // The uid is read from the current account when the command is constructed.
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
        addParam("timestamp", timestamp);
        addParam("list_type", type.getKey());
        key = type.getKey();
    }

    /**
     * 返回查询列表是否更新命令map收发key.
     *
     * @return 返回get_list_change 命令收发key.
     */
    public static String getListChangeKey() {
        return "query:get_list_change";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
