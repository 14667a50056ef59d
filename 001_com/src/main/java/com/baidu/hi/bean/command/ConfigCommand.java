/*
 * Base for config commands; it fixes the category to "config" for every subclass.
 */
package com.baidu.hi.bean.command;

/**
 * 配置信息命令基类
 *
 */
abstract class ConfigCommand extends BaseCommand {


    ConfigCommand(final String command, final String version) {
        super("config", command, version);
    }
}
