/*
 * Fixes the msg module name for its subclasses and supplies it for building their command keys.
 */
package com.baidu.hi.bean.command;

/**
 * msg:*
 */
abstract class MsgCommand extends BaseCommand {

    MsgCommand(String command, String version) {
        super("msg", command, version);
    }

    static String getCommand() {
        return "msg";
    }

}
