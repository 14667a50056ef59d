/*
 * Asks for the user timestamp, sending the current uid as the only parameter this class adds and
 * building no body.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.AccountManager;

public class TimestampUserCommand extends BaseCommand {
    public TimestampUserCommand() {
        super("timestamp", "user", "1.5");
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
    }

    /**
     * timestamp:user 命令的key.
     *
     * @return timestamp:user 命令的key.
     */

    public static String getTimestampUserKey() {
        return "timestamp:user";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
