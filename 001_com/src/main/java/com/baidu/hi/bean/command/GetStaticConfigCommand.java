/*
 * Requests one static config entry by id. The XML body is built by hand with a StringBuilder
 * instead of through a serializer.
 */
package com.baidu.hi.bean.command;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取静态配置信息接口
 *
 */
public class GetStaticConfigCommand extends ConfigCommand {

    private final List<Long> ids;

    /**
     * 构造函数
     */
    public GetStaticConfigCommand(final long configId) {
        super("get_static_config", "2.0");
        initParams();
        // The list is filled after initParams runs and always holds exactly the one id from the
        // constructor.
        ids = new ArrayList<>();
        ids.add(configId);
    }


    private void initParams() {
    }

    public static String getCommandName() {
        return "config:get_static_config";
    }

    /**
     * For configId 42 the body is a cfg_set element wrapping one cfg element with id "42". Each id
     * in the list adds one cfg element in insertion order.
     */
    @Override
    protected String buildContent() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<cfg_set>");
        if (ids != null) {
            for (final long cid : ids) {
                sb.append("<cfg ").append("id=\"").append(cid)
                        .append("\" />");
            }
        }
        sb.append("</cfg_set>");

        return sb.toString();
    }


}
