/*
 * Parses the server's reply to a reorder request: once ListResponseBase has copied the header,
 * only the list element's type and flag are read into the inherited fields.
 */
package com.baidu.hi.cloud.command.response;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Description:列表SEQ_MODIFY响应
 */
public class ListSeqModifyResponse extends ListResponseBase {

    public ListSeqModifyResponse(BaseResponse resp) {
        super(resp);

        // Nothing is parsed for a null or empty body.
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
                    // The new order is not read back from the reply, so sequence stays null and
                    // items stays empty here.
                    if ("list".equals(pullParser.getName())) {
                        listType = pullParser.getAttributeValue(null, "list_type");
                        localFlag = pullParser.getAttributeValue(null, "flag");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                default:

                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("UserListSeqModifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("UserListSeqModifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

        // Debug-logs the resulting object after each parse attempt.
        LogUtil.d("UserListSeqModifyResponse", this.toString());
    }
}
