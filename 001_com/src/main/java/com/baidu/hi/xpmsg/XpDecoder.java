/*
 * Parses the body once in the constructor, unwrapping an XML envelope through appMsgOf first, and
 * keeps the resulting JSONObject or null. Each getter reads that one object and treats a null
 * message, a missing key and a JSON null the same way. getContent and decode return exactly what
 * getBody returns, and getItem looks up the nested "items" object by its string key.
 */
package com.baidu.hi.xpmsg;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads an app (xp) message body, a JSON object:
 * {"type": "text" | "richmedia" | "todo" | "email" | ..., "display_msg": text for the list,
 * "body": the app's own content (plain text, news xml or a JSON string),
 * "items": {"1": share data of the first news item, "2": ...}}, or a message's XML (as
 * MessageXmlUtil hands it on) whose appmsg element holds that object as its text.
 * A body that is not such an object reads as an empty message: every getter gives null.
 */
public class XpDecoder {

    private final JSONObject message;

    public XpDecoder(String body) {
        JSONObject parsed = null;
        if (body != null) {
            try {
                // A JSON array, plain text or any other non-object makes the constructor throw,
                // which leaves message null.
                parsed = new JSONObject(appMsgOf(body));
            } catch (JSONException e) {
                parsed = null;
            }
        }
        message = parsed;
    }

    /**
     * @return the app message type, such as "text", "richmedia", "todo" or "email"
     */
    public String getType() {
        return getString("type");
    }

    /**
     * @return the text shown for the message in lists
     */
    public String getDisplayMsg() {
        return getString("display_msg");
    }

    /**
     * @return the app's content; a JSON object or array body is returned as its JSON text
     */
    public Object getBody() {
        if (message == null || message.isNull("body")) {
            return null;
        }
        // opt may hold a String, JSONObject, JSONArray, Number or Boolean. toString turns each
        // into text, so a body of 5 comes back as "5" and every non-null result is a String.
        return message.opt("body").toString();
    }

    /**
     * Same as getBody: the content of the message.
     */
    public Object getContent() {
        return getBody();
    }

    /**
     * Same as getBody: the decoded content of the message.
     */
    public Object decode() {
        return getBody();
    }

    /**
     * @param index 1-based position of a news item
     * @return the share data of that item, or null when there is none
     */
    public String getItem(String index) {
        if (message == null) {
            return null;
        }
        JSONObject items = message.optJSONObject("items");
        // isNull is true both for a missing index and for an explicit JSON null.
        if (items == null || items.isNull(index)) {
            return null;
        }
        // Example: with items {"1":{"url":"u"}}, getItem("1") returns {"url":"u"} as text, while
        // getItem("0") returns null.
        return items.opt(index).toString();
    }

    private static String appMsgOf(String body) {
        // Only a body that starts with '<' after trimming is read as XML; JSON and anything else
        // go straight to the JSON parser.
        if (!body.trim().startsWith("<")) {
            return body;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(body));
            // Stops at the first appmsg start tag. nextText throws if that element holds child
            // elements, and the catch then returns the whole body.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "appmsg".equals(parser.getName())) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            return body;
        }
        // XML with no appmsg element comes back whole, fails JSON parsing and so leaves message
        // null.
        return body;
    }

    private String getString(String key) {
        if (message == null || message.isNull(key)) {
            return null;
        }
        // optString gives a value's string form, so a numeric display_msg of 12 returns "12".
        return message.optString(key);
    }
}
