/*
 * Base for group-namespace commands: it fixes the namespace to group and adds the current
 * account's uid as a parameter to every subclass's request.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.AccountManager;

/**
 * GroupCommand.
 */
public abstract class GroupCommand extends BaseCommand {

    /**
     * GroupCommand.
     * @param command command
     * @param version version
     */
    protected GroupCommand(String command, String version) {
        super("group", command, version);
        addParam("uid", String.valueOf(AccountManager.getInstance().getUid()));
    }
}
