/*
 * Sets or clears the pin-to-top state of a chat. The current uid and a fixed vip_type of 1 go out
 * as parameters. The chat id, chat type, set flag and set time from a TopChat go into a vip_info
 * element. Static helpers give the reply key and the push key.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 设置置顶命令.
 *
 */

public class SetVipCommand extends UserCommand {
    // 置顶信息
    private final TopChat vipInfo;

    public SetVipCommand(final TopChat topChat) {
        super("set_vip", "1.1");
        this.vipInfo = topChat;
        addParams();
    }

    /***
     * 构造后台事件map 的收发key.
     *
     * @return 构造后台事件map 的key.
     */
    public static String getSetVipKey() {
        return "user:set_vip";
    }

    /***
     * 后台推送消息的key.
     *
     * @return 订阅消息key.
     */
    public static String getSetVipNotifyKey() {
        // The push key is user:set_vip_notify2, which is the reply key with _notify2 appended.
        return getSetVipKey() + "_notify" + "2";
    }

    private void addParams() {
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
        addParam("vip_type", "1");
    }

    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();
        try {
            mess.setOutput(str);
            mess.startTag(null, "vip_info");
            mess.attribute(null, "chat_id", vipInfo.getChatId() + "");
            mess.attribute(null, "chat_type", vipInfo.getChatType() + "");
            // is_set and set_time are the string forms of whatever isTop() and getTopTime()
            // return.
            mess.attribute(null, "is_set", vipInfo.isTop() + "");
            mess.attribute(null, "set_time", vipInfo.getTopTime() + "");
            mess.endTag(null, "vip_info");
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            LogUtil.e("MessageTopCommand", "", e);
        }

        return str.toString();
    }
}
