/*
 * Fixes the module to "friend" for its subclasses and adds the current account's uid as their
 * first parameter.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.AccountManager;

abstract class FriendCommand extends BaseCommand {
    FriendCommand(String action, String ver) {
        super("friend", action, ver);
        addParam("uid", String.valueOf(AccountManager.getInstance().getUid()));
    }
}
