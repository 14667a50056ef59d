/*
 * Adds nothing to QueryUserCommand and only calls its no-argument constructor.
 */
package com.baidu.hi.bean.command;

/**
 * 同步个人信息：即 user:query 查询自己的完整资料（QueryUserCommand）。
 */
public class SyncProfileCommand extends QueryUserCommand {

    public SyncProfileCommand() {
        super();
    }
}
