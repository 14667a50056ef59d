/*
 * Parses a red-packet pay notification into a LuckyMoneyPayNotify. The constructor copies the base
 * response and, when XML is present, create() runs parsePayNotify and adds the header's base
 * message id; without XML payModel stays null. The notification carries a status in its code
 * attribute, converted through LM_CHANNEL_CODE.parse.
 */
package com.baidu.hi.luckymoney.channel.response2;

import android.support.annotation.NonNull;
import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.IoUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 处理服务器返回的发红包通知消息
 */
public class PayNotifyResponse extends BaseLuckyMoneyResponse {

    private LuckyMoneyPayNotify payModel;

    public PayNotifyResponse(BaseResponse baseResponse) {
        super(baseResponse);
        if (xml != null) {
            create();
        } else {
            LogUtil.lme("LuckyMoneyPayNotifyResponse", "can not get xml.");
        }
    }

    //提取发红包通知消息
    private void create() {
        payModel = parsePayNotify(xml);
        payModel.setBasementId(getBaseMsgId());
    }

    /**
     * Never returns null: a missing luckymoney element or a parse error yields a default or partly
     * filled model, with the error only logged. The xml argument must be non-null because the
     * reader is built before the try.
     */
    @NonNull
    public static LuckyMoneyPayNotify parsePayNotify(String xml) {
        LuckyMoneyPayNotify payModel = new LuckyMoneyPayNotify();
        XmlPullParser xpp = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            xpp.setInput(sr);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("luckymoney".equals(xpp.getName())) {
                            // The code attribute is read as an int first and then mapped to a
                            // channel code.
                            payModel.setCode(LM_CHANNEL_CODE.parse(getAttrInt(xpp, "code")));
                            payModel.setMoneyId(xpp.getAttributeValue(null, "id"));
                            payModel.setChatId(getAttrLong(xpp, "chat_id"));
                            payModel.setChatType(getAttrInt(xpp, "chat_type"));
                            payModel.setType(getAttrInt(xpp, "type"));
                            payModel.setXml(xml);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LogUtil.lme("LuckyMoneyPayNotifyResponse", "create", e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
        return payModel;
    }

    public LuckyMoneyPayNotify getPayModel() {
        return payModel;
    }
}
