/*
 * Converts a red-packet open notification between its XML form and a LuckyMoneyChannelMessage.
 * Incoming responses go through the constructor: the base class copies the response, then create()
 * parses the body with parseOpenNotify and stamps the header's base message id. toXml goes the
 * other way, writing one luckymoney element with the same attribute names the parser reads.
 */
package com.baidu.hi.luckymoney.channel.response2;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IoUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理服务器返回的拆红包通知消息
 */
public class OpenNotifyResponse extends BaseLuckyMoneyResponse {

    private LuckyMoneyChannelMessage openModel;

    public OpenNotifyResponse(BaseResponse baseResponse) {
        super(baseResponse);

        // No XML body leaves openModel null, which getOpenModel then returns.
        if (xml != null) {
            create();
        } else {
            LogUtil.lme("LuckyMoneyOpenNotifyResponse", "can not get xml.");
        }
    }

    /**
     * Builds a single self-closing element followed by CRLF; for example a message with id m1,
     * opener 7 and chat type 2 gives <luckymoney id="m1" opener="7" ... chat_type="2" ... /> with
     * the remaining attributes in the order written below.
     */
    public static String toXml(LuckyMoneyChannelMessage luckyMoneyOpenModel) {
        StringBuilder sb = new StringBuilder();
        sb.append("<luckymoney");
        sb.append(" id=\"").append(luckyMoneyOpenModel.getMoneyId()).append("\"");
        sb.append(" opener=\"").append(luckyMoneyOpenModel.getOpenerUid()).append("\"");
        // Only the two name fields pass through escapeAttr; every other value is appended
        // unchanged.
        sb.append(" opener_name=\"").append(escapeAttr(luckyMoneyOpenModel.getOpenerLid())).append("\"");
        sb.append(" sender=\"").append(luckyMoneyOpenModel.getSenderUid()).append("\"");
        sb.append(" sender_name=\"").append(escapeAttr(luckyMoneyOpenModel.getSenderLid())).append("\"");
        sb.append(" chat_id=\"").append(luckyMoneyOpenModel.getChatId()).append("\"");
        sb.append(" chat_type=\"").append(luckyMoneyOpenModel.getChatType()).append("\"");
        sb.append(" total_count=\"").append(luckyMoneyOpenModel.getTotalCount()).append("\"");
        sb.append(" remain_count=\"").append(luckyMoneyOpenModel.getRemainCount()).append("\"");
        sb.append(" type=\"").append(luckyMoneyOpenModel.getType()).append("\"");
        sb.append(" />\r\n");
        return sb.toString();
    }

    // 转义属性值中的 XML 特殊字符
    private static String escapeAttr(String value) {
        // TextUtils.htmlEncode replaces <, >, &, and both quote characters with entities, so a
        // name containing a double quote cannot end the attribute early; the pull parser turns the
        // entities back when parseOpenNotify reads the string.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    //提取拆红包通知内容
    private void create() {
        openModel = parseOpenNotify(xml);
        openModel.setXml(xml);
        // The base message id is read from the header, so it is set after parsing.
        openModel.setBasementId(getBaseMsgId());
    }

    public static LuckyMoneyChannelMessage parseOpenNotify(String xml) {
        LuckyMoneyChannelMessage openModel = new LuckyMoneyChannelMessage();
        XmlPullParser xpp = Xml.newPullParser();
        // The reader is created outside the try, so xml must be non-null; a null string throws
        // rather than being logged.
        StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Every luckymoney start tag overwrites all fields, so with several such
                        // elements the last one wins; other tags are ignored.
                        if ("luckymoney".equals(xpp.getName())) {
                            openModel.setMoneyId(xpp.getAttributeValue(null, "id"));
                            openModel.setOpenerUid(getAttrLong(xpp, "opener"));
                            openModel.setOpenerLid(xpp.getAttributeValue(null, "opener_name"));
                            openModel.setSenderUid(getAttrLong(xpp, "sender"));
                            openModel.setSenderLid(xpp.getAttributeValue(null, "sender_name"));
                            openModel.setChatId(getAttrLong(xpp, "chat_id"));
                            openModel.setChatType(getAttrInt(xpp, "chat_type"));
                            openModel.setTotalCount(getAttrInt(xpp, "total_count"));
                            openModel.setRemainCount(getAttrInt(xpp, "remain_count"));
                            openModel.setType(getAttrInt(xpp, "type"));
                            openModel.setXml(xml);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Failures are logged only; the partly filled model is still returned.
            LogUtil.lme("LuckyMoneyOpenNotifyResponse", "create", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
        return openModel;
    }

    public LuckyMoneyChannelMessage getOpenModel() {
        return openModel;
    }
}
