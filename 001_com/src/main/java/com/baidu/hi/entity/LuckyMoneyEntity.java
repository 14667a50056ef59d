/*
 * Parses a lucky-money XML element into this data holder, whose fields are all public.
 * parseFromXml walks the document with an XmlPullParser, builds the entity when it meets a
 * luckymoney start tag, and stops at that tag's end. Any parse or number error is logged and turns
 * into a null result. The sender fields and hasSenderInfo are tied together through type 3, the
 * only type for which sender attributes are read.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @ClassName: LuckyMoneyEntity
 * @Description: 发红包dto
 */
public class LuckyMoneyEntity {
    public String id;//红包id
    public int type;//红包类型
    public String message;//红包描述
    public String source;//来源
    /**
     * Set only when the type attribute is exactly "3". Otherwise it stays 0, and the two sender
     * fields below stay null.
     */
    public long senderUid;//用户群uid id
    public String senderHeaderMd5;//用户群uid 头像
    public String senderName;//用户群uid 名字
    /** Receiver of a one-to-one lucky money, filled in by the chat that sends it. */
    public long receiverUid;


    /**
     * Returns null for null or empty input, when no luckymoney tag is present, or when any
     * exception is thrown. Example: a tag with type="3" and sender_uid="7" gives type 3 and
     * senderUid 7. The same tag without sender_uid makes Long.parseLong fail, so the whole call
     * returns null.
     */
    public static LuckyMoneyEntity parseFromXml(String xml) {
        //<luckymoney id=\"ABCDEF\" type=\"1\" message=\"101\" source=\"101\"></luckymoney>
        if (!TextUtils.isEmpty(xml)) {
            LuckyMoneyEntity entity = null;
            XmlPullParser pullParser = Xml.newPullParser();
            try {
                pullParser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
                int eventType = pullParser.getEventType();
                boolean done = false;
                // The loop ends at the end of the document or once the luckymoney closing tag sets
                // done, so content after that tag is never read.
                while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:

                            // Other start tags are ignored. If several luckymoney tags open before
                            // the first one closes, each creates a fresh entity and only the last
                            // survives.
                            String tagName = pullParser.getName();
                            if ("luckymoney".equals(tagName)) {
                                entity = new LuckyMoneyEntity();
                                entity.id = pullParser.getAttributeValue(null, "id");
                                String value = pullParser.getAttributeValue(null, "type");
                                // A missing type attribute counts as type 1. A non-numeric value
                                // makes parseInt throw, and the method returns null.
                                if (value == null) value = "1";
                                entity.type = Integer.parseInt(value);

                                entity.message = pullParser.getAttributeValue(null, "message");
                                entity.source = pullParser.getAttributeValue(null, "source");

                                // Compares the raw attribute string, so only the exact text "3"
                                // triggers reading sender_uid, sender_header and sender_name.
                                if ("3".equals(value)) {//如果是user群.就要多解析两个值了
                                    entity.senderUid = Long.parseLong(pullParser.getAttributeValue(null, "sender_uid"));
                                    entity.senderHeaderMd5 = pullParser.getAttributeValue(null, "sender_header");
                                    entity.senderName = pullParser.getAttributeValue(null, "sender_name");
                                }

                                LogUtil.i("LuckyMoneyEntity", "getInstanceFromXml::LuckyMoneyEntity->" + entity);
                                // Leaves only the switch; the loop then moves on to the next
                                // event.
                                break;
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            String endTag = pullParser.getName();
                            if ("luckymoney".equals(endTag)) {
                                done = true;
                            }
                            break;
                        default:
                            break;
                    }
                    // Once done is set the parser is not advanced, so the while condition exits on
                    // the current END_TAG event.
                    if (!done)
                        eventType = pullParser.next();
                }
                // Still null here if the document held no luckymoney start tag.
                return entity;
            } catch (XmlPullParserException e) {
                LogUtil.E("LuckyMoneyEntity", "Parsing xml parser error.", e);
            } catch (IOException e) {
                LogUtil.E("LuckyMoneyEntity", "Parsing xml io error.", e);
            } catch (Exception e) {
                // Catches runtime failures such as NumberFormatException from the type or
                // sender_uid attributes, so callers see null instead of an exception.
                LogUtil.e("LuckyMoneyEntity", "getInstanceFromXml::Exception->" + e);
            }
        }
        return null;
    }


    /**
     * True only for type 3, the one type whose parse also reads the sender uid, header and name.
     */
    public boolean hasSenderInfo() {
        if (type == 3) return true;
        return false;
    }


    /**
     * Text form written by the parse log; senderUid is printed under the label senderId.
     */
    @Override
    public String toString() {
        return "LuckyMoneyEntity{" +
                "id='" + id + '\'' +
                ", type=" + type +
                ", message='" + message + '\'' +
                ", source='" + source + '\'' +
                ", senderId=" + senderUid +
                ", senderHeaderMD5='" + senderHeaderMd5 + '\'' +
                ", senderName='" + senderName + '\'' +
                '}';
    }
}
