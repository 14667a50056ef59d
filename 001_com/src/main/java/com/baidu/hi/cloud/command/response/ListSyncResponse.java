/*
 * Parses a list sync reply into list-level state and entities. After ListResponseBase copies the
 * header, the pull parser walks the body: the list element sets type, timestamp, flag and mode, a
 * sequence element sets the order string, and each item element becomes a CloudEntity with cid,
 * unique id, decoded data and list type, appended to items.
 */
package com.baidu.hi.cloud.command.response;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.crypto.CryptoUtil;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description:列表同步响应
 */
public class ListSyncResponse extends ListResponseBase {

    public ListSyncResponse(BaseResponse resp) {
        super(resp);

        // For a null or empty body every parsed field stays null and items stays empty.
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
                        // The reply's timestamp is read from an attribute named timestamp, while
                        // the request sent it as local_timestamp.
                        timestamp = pullParser.getAttributeValue(null, "timestamp");
                        localFlag = pullParser.getAttributeValue(null, "flag");
                        mode = Command.Mode.parse(pullParser.getAttributeValue(null, "mode"));
                    } else if ("sequence".equals(pullParser.getName())) {
                        // Read from the list attribute of a sequence element, while the seq-modify
                        // request writes a seq element.
                        sequence = pullParser.getAttributeValue(null, "list");
                    } else if ("item".equals(pullParser.getName())) {
                        CloudEntity item = new CloudEntity();
                        item.setCid(getAttrLong(pullParser, "id"));
                        item.setUniqueId(getAttrNonBlank(pullParser, "unique_id"));
                        // Data arrives base64-encoded and is decoded back to UTF-8 text, the
                        // inverse of what the append and modify requests send.
                        item.setData(CryptoUtil.base64DecodeUtf8(getAttrNonBlank(pullParser, "data")));
                        // Needs the list element first with a numeric list_type; otherwise
                        // Integer.valueOf throws NumberFormatException, which escapes the catch
                        // blocks.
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
            LogUtil.e("UserListSyncResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("UserListSyncResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        LogUtil.d("UserListSyncResponse", this.toString());
    }
}
