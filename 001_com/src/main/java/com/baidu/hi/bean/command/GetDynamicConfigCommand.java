/*
 * Requests the dynamic config under version 1.97. It adds no parameters, and its body contains no
 * elements.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 获取动态配置信息命令
 *
 */
public class GetDynamicConfigCommand extends ConfigCommand {

    /**
     * 构造函数
     */
    public GetDynamicConfigCommand() {
        super("get_dynamic_config", "1.97");
        initParams();
    }

    private void initParams() {
    }

    public static String getCommandName() {
        return "config:get_dynamic_config";
    }

    @Override
    protected String buildContent() {
        // The serializer is pointed at the writer, but no tag or endDocument follows. The returned
        // body is therefore the writer's text with no elements written.
        final XmlSerializer s = Xml.newSerializer();
        final StringWriter w = new StringWriter();
        try {
            s.setOutput(w);
        } catch (final Exception e) {
            LogUtil.e("config", "", e);
        }
        return w.toString();
    }
}
