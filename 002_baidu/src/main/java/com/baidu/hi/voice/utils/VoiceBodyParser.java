/*
 * Static helpers that pull the call notice text out of a message body with MessageXmlUtil and turn
 * a stored notice into display text. parseCallInfo and parseCallState return the same value, while
 * parseBody works on text that has already been extracted.
 */
package com.baidu.hi.voice.utils;

import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.MessageXmlUtil;

import java.util.List;
import java.util.Map;

/**
 * Reads the voice call notice out of a message body: the voip element's texts as
 * MessageXmlUtil gives them, "c1-c2-p" (the caller's text, the callee's text, then the
 * duration part when the call was answered).
 */
public class VoiceBodyParser {

    private VoiceBodyParser() {
    }

    /**
     * The "c1-c2-p" text of the call in this body, or null when the body holds no call notice.
     */
    public static String parseCallInfo(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        // A null parse result counts as no notice.
        List<Map<String, Object>> items = MessageXmlUtil.parseMessage(HiApplication.context, body);
        if (items == null) {
            return null;
        }
        for (Map<String, Object> item : items) {
            // The first parsed item that carries the voice entry wins; later ones are ignored.
            Object info = item.get("MSG_VOICE_CONF_CF");
            if (info != null) {
                return info.toString();
            }
        }
        return null;
    }

    /**
     * The state of the call told in this body: the same "c1-c2-p" text, whose first part starts
     * with the state's digit.
     */
    public static String parseCallState(String body) {
        return parseCallInfo(body);
    }

    /**
     * The text a chat row shows for a stored call notice: its body is the side's text, with the
     * duration after a "-" for an answered call, shown after a space.
     */
    public static CharSequence parseBody(ChatMessage2 msg, String body) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        int dash = body.indexOf('-');
        // A body with no dash, such as a call that was not answered, is shown unchanged.
        if (dash < 0) {
            return body;
        }
        // Only the first '-' is replaced, so "a-b-c" shows as "a b-c".
        return body.substring(0, dash) + " " + body.substring(dash + 1);
    }
}
