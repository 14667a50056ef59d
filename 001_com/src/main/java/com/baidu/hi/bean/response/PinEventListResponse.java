/*
 * Turns a generic BaseResponse into a list of event records by copying its header fields and, when
 * an XML body exists, parsing it with a pull parser. An "items" tag supplies the chat-level
 * timestamp, chat type and chat id, and each "item" tag becomes one EventItem whose fields come
 * from the matching attributes. Fields whose attribute is absent or empty keep their defaults. An
 * EventItem's msgData can then be decoded on demand into an EventMessage: the Base64 text is
 * decoded and read as JSON holding a title, a content array and a set of click URLs.
 * getPreferredUrl on that message picks which URL to use.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PinEventListResponse extends BaseResponse {
    /**
     * Left at 0 when no "items" tag carries a non-empty "timestamp"; unlike the EventItem fields,
     * these chat-level fields have no -1 default.
     */
    public long timestamp;

    public int chatType;

    public long chatId;

    public final List<EventItem> list;

    public PinEventListResponse(BaseResponse response) {
        LogUtil.I("PinEventListResponse", "PinChangeSessionListResponse::response" + response);
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.xml = response.xml;
        this.statusCode = response.statusCode;

        // Created before parsing so the list is empty, not null, when there is no body or the
        // parse fails early.
        list = new ArrayList<EventItem>();

        if (xml != null) {
            parseEvents();
        }
    }

    private void parseEvents() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // The "items" and "item" checks are independent, but a tag has one name,
                        // so at most one of them applies per start tag.
                        if ("items".equals(parser.getName())) {
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "timestamp"))) {
                                timestamp = getAttrLong(parser, "timestamp");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "chat_type"))) {
                                chatType = getAttrInt(parser, "chat_type");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                chatId = getAttrLong(parser, "chat_id");
                            }
                        }
                        // Every "item" tag yields an EventItem, even one with no attributes, which
                        // then keeps all its defaults.
                        if ("item".equals(parser.getName())) {
                            EventItem item = new EventItem();
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "corp_id"))) {
                                item.corpId = getAttrLong(parser, "corp_id");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "agent_id"))) {
                                item.agentId = getAttrInt(parser, "agent_id");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "chat_id"))) {
                                item.chatId = getAttrLong(parser, "chat_id");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "chat_type"))) {
                                item.chatType = getAttrInt(parser, "chat_type");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "msg_data_id"))) {
                                item.msgDataId = getAttrNonBlank(parser, "msg_data_id");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "msg_data"))) {
                                item.msgData = getAttrNonBlank(parser, "msg_data");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "msg_data"))) {
                                item.msgData = getAttrNonBlank(parser, "msg_data");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "msg_data_template"))) {
                                item.msgDataTemplate = getAttrNonBlank(parser, "msg_data_template");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "msg_data_type"))) {
                                item.msgDataType = getAttrInt(parser, "msg_data_type");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "msg_data_tag"))) {
                                item.msgDataTag = getAttrNonBlank(parser, "msg_data_tag");
                            }
                            // The parsed status is what isSuccess tests; when absent it stays -1.
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "status"))) {
                                item.status = getAttrInt(parser, "status");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "createtime"))) {
                                item.createTime = getAttrLong(parser, "createtime");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "timestamp"))) {
                                item.timestamp = getAttrLong(parser, "timestamp");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "uuid"))) {
                                item.uuid = getAttrNonBlank(parser, "uuid");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "agent_name"))) {
                                item.agentName = getAttrNonBlank(parser, "agent_name");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "updatetime"))) {
                                item.updateTime = getAttrLong(parser, "updatetime");
                            }
                            // Items are appended in document order; an error later in the body
                            // keeps the items already added.
                            list.add(item);
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("PinEventListResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("PinEventListResponse", "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Field defaults of -1 and "" stand for values the XML did not supply, because each attribute
     * is read only when it is non-empty.
     */
    public static class EventItem {
        public long corpId = -1;

        public int agentId = -1;

        public long chatId = -1;

        public int chatType = -1;

        public String msgDataId = "";

        public String msgData = "";

        public String msgDataTemplate = "";

        public int msgDataType = -1;

        public String msgDataTag = "";

        public int status = -1;

        public long createTime = -1;

        public long timestamp = -1;

        public String uuid = "";

        public String agentName = "";

        public long updateTime = -1;

        /**
         * True only for status 0, so an item whose status attribute was missing (left at -1)
         * counts as not successful.
         */
        public boolean isSuccess() {
            if (status == 0) {
                return true;
            }
            return false;
        }

        /**
         * Returns null if the decoded text is not a JSON object. If the object parses but
         * "content" or "clickurl" is missing or of the wrong type, the getter throws after the
         * message was created, so a partly filled message comes back. For example, with no
         * "clickurl" key the title and content are set, the three URL fields stay null and
         * getPreferredUrl yields "".
         */
        public EventMessage parseMessageData() {
            EventMessage message = null;
            // new String(byte[]) decodes the bytes with the platform default charset.
            String content = new String(Base64Util.decode(msgData));
            JSONObject object;
            try {
                object = new JSONObject(content);
                message = new EventMessage();
                message.title = object.optString("title", "");
                // getJSONArray throws JSONException when "content" is absent or not an array,
                // which skips the click URLs as well and leaves content null.
                JSONArray contentArr = object.getJSONArray("content");
                if (contentArr != null) {
                    message.content = new ArrayList<JSONObject>();
                    JSONObject itemObj;
                    for (int i = 0; i < contentArr.length(); i++) {
                        itemObj = contentArr.getJSONObject(i);
                        message.content.add(itemObj);
                    }
                }

                // Parsed after content, so a missing or non-object "clickurl" still leaves the
                // title and content list filled.
                JSONObject clickObj = object.getJSONObject("clickurl");
                message.androidUrl = clickObj.optString("android", "");
                message.hrefUrl = clickObj.optString("href", "");
                message.allUrl = clickObj.optString("all", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return message;
        }
    }


    /**
     * Holds the decoded message; content keeps each array element as a raw JSONObject for callers
     * to read.
     */
    public static class EventMessage {

        public String title;
        public List<JSONObject> content;
        /**
         * These URL fields are package-private and filled only by parseMessageData; they stay null
         * if parsing stopped before "clickurl".
         */
        String androidUrl;
        String hrefUrl;
        String allUrl;

        /**
         * Checks androidUrl, then hrefUrl, then allUrl and returns the first one that is
         * non-empty, treating null as empty; for example, with androidUrl "" and hrefUrl set it
         * returns hrefUrl. The result is "" rather than null when all three are empty.
         */
        public String getPreferredUrl() {
            if (!TextUtils.isEmpty(androidUrl)) {
                return androidUrl;
            } else if (!TextUtils.isEmpty(hrefUrl)) {
                return hrefUrl;
            } else if (!TextUtils.isEmpty(allUrl)) {
                return allUrl;
            }
            return "";
        }
    }
}
