/*
 * Base for list requests: fixes type user and version 1.0; subclasses pick the command name and
 * fill the fields.
 */
package com.baidu.hi.cloud.command.request;

import com.baidu.hi.bean.command.BaseCommand;

/**
 * Description:列表类型基类
 */
public abstract class UserListCommand extends BaseCommand {

    /**
     * Create a new command.
      */
    UserListCommand(String cmd) {
        super("user", cmd, "1.0");
    }

    public String listType;
    String localFlag;
    String timestamp;
}
