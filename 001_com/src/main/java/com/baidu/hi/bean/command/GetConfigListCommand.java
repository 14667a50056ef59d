/*
 * Builds a config:get_static_config_list request that adds no params of its own and, since
 * buildContent returns null, has no body.
 */
package com.baidu.hi.bean.command;

/**
 * config:get_static_config_list：拉取静态配置的 id 列表（GetStaticConfigListResponse 带回），没有命令体。
 */
public class GetConfigListCommand extends ConfigCommand {

    public GetConfigListCommand() {
        super("get_static_config_list", "2.0");
    }

    public static String getCommandName() {
        return "config:get_static_config_list";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
