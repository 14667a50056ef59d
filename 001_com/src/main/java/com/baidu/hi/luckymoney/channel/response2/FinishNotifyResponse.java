/*
 * Turns a red-packet finish notification into a LuckyMoneyChannelModel. The constructor lets the
 * base class copy the response; then, if an XML body exists, create() parses it with the static
 * parseFinishNotify and stamps the base message id on the result. parseFinishNotify can also be
 * called on its own with any XML string.
 */
package com.baidu.hi.luckymoney.channel.response2;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyChannelModel;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IoUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理服务器返回的红包结束通知消息
 */
public class FinishNotifyResponse extends BaseLuckyMoneyResponse {

    private LuckyMoneyChannelModel finishModel;

    public FinishNotifyResponse(BaseResponse baseResponse) {
        super(baseResponse);

        // With no XML body finishModel stays null, so getFinishModel returns null for such a
        // response.
        if (xml != null) {
            create();
        } else {
            LogUtil.lme("LuckyMoneyFinishNotifyResponse", "can not get xml.");
        }
    }

    //提取红包结束通知消息
    private void create() {
        finishModel = parseFinishNotify(xml);
        // The base message id comes from the header, not the XML, so it is set after parsing.
        finishModel.setBasementId(getBaseMsgId());
    }

    public static LuckyMoneyChannelModel parseFinishNotify(String xml) {
        LuckyMoneyChannelModel finishModel = new LuckyMoneyChannelModel();
        XmlPullParser xpp = Xml.newPullParser();
        // xml must not be null: the reader is built outside the try, so a null body throws instead
        // of being logged.
        StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only the luckymoney element is read and other tags are skipped; if
                        // several luckymoney elements occur, the last one's attributes win.
                        if ("luckymoney".equals(xpp.getName())) {
                            finishModel.setMoneyId(xpp.getAttributeValue(null, "id"));
                            finishModel.setChatId(getAttrLong(xpp, "chat_id"));
                            finishModel.setChatType(getAttrInt(xpp, "chat_type"));
                            finishModel.setTotalCount(getAttrInt(xpp, "total_count"));
                            finishModel.setRemainCount(getAttrInt(xpp, "remain_count"));
                            finishModel.setTotalMoney(getAttrInt(xpp, "total_money"));
                            finishModel.setType(getAttrInt(xpp, "type"));
                            finishModel.setSenderUid(getAttrLong(xpp, "sender"));
                            finishModel.setSenderLid(xpp.getAttributeValue(null, "sender_name"));
                            finishModel.setXml(xml);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // A parse error is only logged; the model is still returned with the fields set before
            // the failure, or with its defaults.
            LogUtil.lme("LuckyMoneyFinishNotifyResponse", "create", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
        return finishModel;
    }

    public LuckyMoneyChannelModel getFinishModel() {
        return finishModel;
    }
}
