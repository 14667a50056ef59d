/*
 * Base for contact commands; it passes "contact" as the category, together with each subclass's
 * command name and version.
 */
package com.baidu.hi.bean.command;

/**
 * 好友操作命令基类
 *
 */
public abstract class ContactCommand extends BaseCommand {

    ContactCommand(final String command, final String version) {
        super("contact", command, version);
    }

}
