/*
 * Base for event commands. getCommand supplies the "event" category that the constructor passes to
 * the superclass.
 */
package com.baidu.hi.bean.command;

/**
 * 事件命令基类
 *
 */
abstract class EventCommand extends BaseCommand {

    static String getCommand() {
        return "event";
    }

    EventCommand(final String command, final String version) {
        super(getCommand(), command, version);
    }

}
