/*
 * Parses a status-query reply into a company record, a user-authentication record, a list of
 * events and paging data. The constructor copies the generic response's header fields and XML, and
 * create() then walks the XML once with a pull parser, filling fields as matching start tags
 * appear. The getters only return what that pass stored. Parse failures are caught, logged and
 * reported through getErrorCode as a number instead of being thrown.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.eapp.entity.AppTypeInfo;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.EventEntity;
import com.baidu.hi.eapp.entity.UserAuthEntity;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询状态数据响应。。
 */
public class QueryStatusDataResponse extends BaseResponse {

    private List<EventEntity> events;
    private CorpEntity corporation;
    private UserAuthEntity authInfo;
    private int parseStatus = 0;//0表示默认0  1表示xmlpullparserexception 2表示ioexception 3 表示exception

    /**
     * Both paging fields keep these defaults when query_rs or its attributes are missing.
     */
    private boolean hasNext = false;
    private long nextQtid = 0L;

    public QueryStatusDataResponse(BaseResponse response) {
        superCommand = response.superCommand;
        command = response.command;
        type = response.type;
        version = response.version;
        seq = response.seq;
        contentLength = response.contentLength;
        contentType = response.contentType;
        statusCode = response.statusCode;
        xml = response.xml;

        if (xml != null) {
            create();
        }
    }

    /**
     * 解析
     */
    private void create() {
        // Empty xml returns before parseStatus is touched, so it stays 0.
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        LogUtil.d("QueryStatusDataResponse", xml.replace("\n", " "));

        parseStatus = 0;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        StringReader in = new StringReader(xml);
        try {
            xmlPullParser.setInput(in);
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("query_rs".equals(xmlPullParser.getName())) {
                        final String hasNextAttr = xmlPullParser.getAttributeValue(null, "has_next");
                        // Only the exact lowercase string true sets hasNext; values such as True
                        // or 1 leave it false.
                        hasNext = !TextUtils.isEmpty(hasNextAttr) && hasNextAttr.equals("true");
                        final String nextQtidStr =
                                xmlPullParser.getAttributeValue(null, "next_qtid");
                        if (!TextUtils.isEmpty(nextQtidStr)) {
                            // A non-numeric next_qtid throws NumberFormatException, which the
                            // general catch turns into parseStatus 3, ending the parse.
                            nextQtid = Long.parseLong(nextQtidStr);
                        }
                    }

                    if ("corporation".equals(xmlPullParser.getName())) {
                        // A later corporation tag replaces the earlier entity, so the last one in
                        // the document wins.
                        corporation = new CorpEntity();
                        String corpIdStr = xmlPullParser.getAttributeValue(null, "corp_id");
                        if (!TextUtils.isEmpty(corpIdStr)) {
                            corporation.setCorpId(Long.parseLong(corpIdStr));
                        }
                        corporation.setLogo(xmlPullParser.getAttributeValue(null, "logo"));
                    }

                    if ("authenticator".equals(xmlPullParser.getName())) {
                        AppTypeInfo entiy = new AppTypeInfo();
                        String agentIdStr = xmlPullParser.getAttributeValue(null, "app_agent_id");
                        // app_agent_id takes priority; agent_id is read only when app_agent_id is
                        // missing or empty.
                        if (!TextUtils.isEmpty(agentIdStr)) {
                            entiy.setAppAgentId(Long.parseLong(agentIdStr));
                        } else {
                            String ags = xmlPullParser.getAttributeValue(null, "agent_id");
                            if (!TextUtils.isEmpty(ags)) {
                                entiy.setAppAgentId(Long.parseLong(ags));
                            }
                        }
                        entiy.setType(xmlPullParser.getAttributeValue(null, "type"));
                        // The authenticator is attached only to a corporation already seen earlier
                        // in the document; one that appears before any corporation tag is dropped.
                        if (corporation != null) {
                            corporation.setAgentInfo(entiy);
                        }
                    }

                    if ("ee".equals(xmlPullParser.getName())) {
                        authInfo = new UserAuthEntity();
                        authInfo.setAuthed(
                                "true".equals(xmlPullParser.getAttributeValue(null, "authed")));
                        authInfo.setStatus(xmlPullParser.getAttributeValue(null, "status"));
                        authInfo.setUserId(xmlPullParser.getAttributeValue(null, "user_id"));
                        authInfo.setRefreshAuth("true".equals(xmlPullParser.getAttributeValue(null, "refresh_auth")));
                    }

                    if ("event".equals(xmlPullParser.getName())) {
                        // events stays null until the first event tag, so getEvents returns null,
                        // not an empty list, when there are none.
                        if (events == null) {
                            events = new ArrayList<EventEntity>();
                        }

                        EventEntity entity = new EventEntity();
                        entity.setKey(xmlPullParser.getAttributeValue(null, "key"));
                        entity.setSource(xmlPullParser.getAttributeValue(null, "source"));
                        entity.setType(xmlPullParser.getAttributeValue(null, "type"));
                        events.add(entity);
                    }
                    break;
                case XmlPullParser.END_TAG:

                    break;
                default:
                    break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException xe) {
            // The catches run from most specific to most general, so each failure kind gets its
            // own code and a parser error is never reported as 3.
            parseStatus = 1;
            LogUtil.e("QueryStatusDataResponse", "", xe);
        } catch (IOException ioe) {
            parseStatus = 2;
            LogUtil.e("QueryStatusDataResponse", "", ioe);
        } catch (Exception e) {
            parseStatus = 3;
            LogUtil.e("QueryStatusDataResponse", "", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public List<EventEntity> getEvents() {
        return events;
    }

    public CorpEntity getCorpInfo() {
        return corporation;
    }

    public UserAuthEntity getLoginInfo() {
        return authInfo;
    }

    public int getErrorCode() {
        return parseStatus;
    }

    public boolean needRequery() {
        return hasNext;
    }

    public long getCorpId() {
        // Returns the next_qtid value read from query_rs, or 0 when it was absent.
        return nextQtid;
    }


}
