/*
 * Base for the user: commands; it passes "user" to BaseCommand along with each command's name and
 * version.
 */
package com.baidu.hi.bean.command;

abstract class UserCommand extends BaseCommand {

    UserCommand(final String name, final String version) {
        super("user", name, version);
    }

}
