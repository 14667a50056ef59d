/*
 * Holds only the command name; the private constructor stops instances from being created.
 */
package com.baidu.hi.bean.command;

/**
 * 服务器推送的加好友通知（friend:add_notify），客户端只订阅，不发送.
 */
public final class NotifyCommand {

    private NotifyCommand() {
    }

    public static String getCommandName() {
        return "friend:add_notify";
    }
}
