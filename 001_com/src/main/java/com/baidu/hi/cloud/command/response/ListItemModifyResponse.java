/*
 * Parses the server's reply to a modify request: after ListResponseBase copies the header, the
 * list element supplies type and flag, and each item element becomes a CloudEntity with only its
 * cid and list type, added to the inherited items list. The code, unique_id and data attributes
 * are not read here.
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
 * Description:列表MODIFY响应
 */
public class ListItemModifyResponse extends ListResponseBase {

    public ListItemModifyResponse(BaseResponse resp) {
        super(resp);

        // Parsing is skipped for a null or empty body, so items stays empty.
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
                        localFlag = pullParser.getAttributeValue(null, "flag");
                    } else if ("item".equals(pullParser.getName())) {
                        CloudEntity item = new CloudEntity();
                        item.setCid(getAttrLong(pullParser, "id"));
                        // Relies on the list element having been seen first with a numeric
                        // list_type; a missing or non-numeric value makes Integer.valueOf throw
                        // NumberFormatException, which the catches below do not cover.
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
            LogUtil.e("UserListItemModifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("UserListItemModifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        LogUtil.d("UserListItemModifyResponse", this.toString());
    }
}
