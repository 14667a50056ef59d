/*
 * Turns the server's reply to an append into list-level fields and one CloudEntity per returned
 * item. The constructor first copies the raw response header through ListResponseBase, then parses
 * the XML body with a pull parser, filling listType and localFlag from the list element and
 * appending entities to the inherited items list.
 */
package com.baidu.hi.cloud.command.response;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description:列表服务Response JAVA版
 */
public class ListAppendResponse extends ListResponseBase {

    public ListAppendResponse(BaseResponse resp) {
        super(resp);

        // A null or empty body skips parsing, leaving the list fields null and items empty.
        if (resp.xml != null && !resp.xml.isEmpty()) {
            parseXml(resp.xml);
        }
    }

    private void parseXml(String xml) {
        XmlPullParser pullParser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            pullParser.setInput(reader);
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("list".equals(pullParser.getName())) {
                        listType = pullParser.getAttributeValue(null, "list_type");
                        // The reply carries the flag in an attribute named flag, not local_flag as
                        // in the request.
                        localFlag = pullParser.getAttributeValue(null, "flag");
                    } else if ("item".equals(pullParser.getName())) {
                        CloudEntity item = new CloudEntity();
                        item.setCid(getAttrLong(pullParser, "id"));
                        item.setUniqueId(getAttrNonBlank(pullParser, "unique_id"));
                        item.setCode(getAttrInt(pullParser, "code"));
                        // Requires the list element, with a numeric list_type, to come before any
                        // item; otherwise Integer.valueOf throws NumberFormatException, which the
                        // catch blocks below do not handle.
                        item.setListType(Integer.valueOf(listType));
                        items.add(item);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:

                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("UserListAppendResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("UserListAppendResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        LogUtil.d("UserListAppendResponse", this.toString());
    }
}
