/*
 * Builds the receipt_detail request that asks for the read details of one message. It copies chat
 * type, chat id, server message id and base message id from a read notification into an XML body.
 * The outer element is named msg_receipt, not receipt_detail.
 */
package com.baidu.hi.bean.command;

import android.util.Xml;

import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 消息单独阅读详情.
 *
 */

public class MsgReceiptDetailCommand extends MsgCommand {
    // 消息阅读通知
    private final MsgReceiptReadNotify notify;

    public MsgReceiptDetailCommand(MsgReceiptReadNotify notify) {
        super("receipt_detail", "1.0");
        this.notify = notify;
        LogUtil.i("MsgReceiptDetailCommand", "MsgReceiptDetailCommand:: notify->" + notify);
    }

    /***
     * 构造后台事件map 的收发key.
     *
     * @return 构造后台事件map 的key.
     */
    public static String getReceiptDetailKey() {
        // The reply key is the prefix from getCommand() joined to receipt_detail with a colon.
        return getCommand() + ":" + "receipt_detail";
    }

    /**
     * creat command body.
     * @return body 字符串.
     */
    @Override
    protected String buildContent() {
        final XmlSerializer mess = Xml.newSerializer();
        final StringWriter str = new StringWriter();
        try {
            mess.setOutput(str);
            mess.startTag(null, "msg_receipt");
            mess.startTag(null, "msg");
            // notify must be non-null by this point, because the constructor stores it without a
            // check.
            mess.attribute(null, "type", String.valueOf(notify.getChatType()));
            mess.attribute(null, "chat_id", String.valueOf(notify.getChatId()));
            mess.attribute(null, "s_msgid2", String.valueOf(notify.getMsgId2()));
            mess.attribute(null, "s_basemsgid", String.valueOf(notify.getsBaseMsgId()));
            mess.endTag(null, "msg");
            mess.endTag(null, "msg_receipt");
            mess.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            // Exceptions are printed, and the text written before the failure is returned.
            e.printStackTrace();
        }

        String xml = str.toString();
        IoUtils.closeQuietly(str);
        LogUtil.d("MsgReceiptDetailCommand", "createCommandBody::msg_receipt --- xml = " + xml);
        return xml;
    }
}
