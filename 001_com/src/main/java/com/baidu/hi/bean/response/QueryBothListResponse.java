/*
 * Reads a list of numeric ids from an XML body. A "both_list" tag starts a fresh list, and each
 * "list" tag after it adds the numbers in its comma-separated id_list attribute. Empty parts,
 * parts containing anything other than digits (a minus sign included) and parts that overflow a
 * long are skipped. getUidList returns null when no "both_list" tag was seen, and the ids gathered
 * so far when an error ends the parse.
 */
package com.baidu.hi.bean.response;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryBothListResponse extends BaseResponse {
    private List<Long> data;

    public QueryBothListResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        if (xml != null) {
            create();
        }
    }

    private void create() {
        // The constructor excludes only null; this also skips parsing for an empty string.
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        XmlPullParser parser = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            parser.setInput(sr);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("both_list".equals(parser.getName())) {
                            // A second "both_list" tag replaces the list, dropping the ids
                            // gathered so far.
                            data = new ArrayList<Long>();
                        } else if ("list".equals(parser.getName())) {
                            // a list without an enclosing both_list ends parsing
                            if (data == null) {
                                // Returning from inside the try still runs the finally block, so
                                // the reader is closed on this path too.
                                return;
                            }
                            String id_list = parser.getAttributeValue(null, "id_list");
                            if (TextUtils.isEmpty(id_list)) {
                                // Leaves only the switch; the loop goes on to the next event, so a
                                // "list" tag with a missing or empty id_list is skipped.
                                break;
                            }
                            // For example, "12,,34,a5" splits into "12", "", "34" and "a5"; only
                            // 12 and 34 are added. String.split also drops trailing empty parts,
                            // such as the one after a final comma.
                            String[] ids = id_list.split(",");
                            for (String id : ids) {
                                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                                    // A digit string longer than a long's range throws
                                    // NumberFormatException. That part is skipped like
                                    // any other unusable part.
                                    try {
                                        data.add(Long.parseLong(id));
                                    } catch (NumberFormatException e) {
                                        LogUtil.e("QueryBothListResponse", e.getMessage(), e);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("QueryBothListResponse", e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.e("QueryBothListResponse", e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

    @Nullable
    public List<Long> getUidList() {
        return data;
    }
}
