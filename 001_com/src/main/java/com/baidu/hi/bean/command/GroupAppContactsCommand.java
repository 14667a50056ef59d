/*
 * Builds the app get_group_app_contacts request. It sends as last_query_time the value stored
 * under the preference key GroupAppLogic_get_group_app_contacts.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.PreferenceUtil;

/**
 * 获取应用号联系人列表.
 */
public class GroupAppContactsCommand extends BaseCommand {

    public GroupAppContactsCommand() {
        super("app", "get_group_app_contacts", "1.0");
        String key = "GroupAppLogic_get_group_app_contacts";
        // Falls back to 0 when no value has been stored yet.
        long lastQueryTime = PreferenceUtil.getLong(key, 0L);
        addParam("last_query_time", String.valueOf(lastQueryTime));
    }

    public static String getCommandKey() {
        return "app:get_group_app_contacts";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
