/*
 * Base for topic-type commands; it adds the current account's uid before any subclass parameter.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.AccountManager;

/**
 * 主题命令增加uid.
 *
 */

abstract class TopicCommand extends BaseCommand {
    TopicCommand(final String method, final String version) {
        super("topic", method, version);
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
    }
}
