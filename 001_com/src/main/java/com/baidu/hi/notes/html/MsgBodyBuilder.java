/*
 * Wraps a chat message's text into a minimal msg XML document. Call setChatInformation first, then
 * build; if no message was set, build returns the same wrapper with an empty text attribute.
 */
package com.baidu.hi.notes.html;

import android.text.TextUtils;

import com.baidu.hi.entity.ChatMessage2;

/**
 * Builds the XML message body ("<msg>...</msg>") for a chat message whose stored body is not in
 * that form: one text element with the message's text, after the default font element, as the
 * message parsers expect.
 */
public class MsgBodyBuilder {

    private ChatMessage2 chatInformation;

    public void setChatInformation(ChatMessage2 chatInformation) {
        this.chatInformation = chatInformation;
    }

    /**
     * The text is the stored body, or the display text when the body is empty; it is escaped for
     * the attribute.
     */
    public String build() {
        String text = "";
        if (chatInformation != null) {
            // For example, a body of "a<b" gives c="a&lt;b" after htmlEncode. An empty body falls
            // back to getDisplayMsg, and a null display text gives an empty attribute.
            text = !TextUtils.isEmpty(chatInformation.getMsgBody())
                    ? chatInformation.getMsgBody() : chatInformation.getDisplayMsg();
        }
        return "<msg>"
                + "<font n=\"宋体\" s=\"10\" b=\"0\" i=\"0\" ul=\"0\" c=\"0\" cs=\"134\"/>"
                + "<text c=\"" + (text == null ? "" : TextUtils.htmlEncode(text)) + "\"/>"
                + "</msg>";
    }
}
