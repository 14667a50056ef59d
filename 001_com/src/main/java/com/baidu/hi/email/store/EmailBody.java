/*
 * Holds one message body (HTML, plain text, message and account keys) and turns it into
 * displayable HTML. getHtmlBody returns stored HTML unchanged or passed through injectStyle, which
 * calls insertBeforeTag twice: once to put a fixed font rule after the head tag, then to put the
 * caller's style after the body tag. Without HTML it escapes the text and wraps it in a minimal
 * page. getContentLength measures whichever content getHtmlBody would start from.
 */
package com.baidu.hi.email.store;

import android.text.TextUtils;

public class EmailBody {
    private int mId;
    private int messageKey;
    private int accountKey;
    private String textContent;
    private String htmlContent;

    private String injectStyle(String source, String style) {
        final String STYLE_TAG = "<style>.alsp{ font-family:\"黑体\";font-size:13pt}</style>";
        // The fixed rule goes in first, so the body search below runs on the already-modified
        // text; with no head tag the rule is prepended instead.
        String result = insertBeforeTag("head", source, STYLE_TAG);
        return insertBeforeTag("body", result, style);
    }

    // Inserts toInsert right after the '>' of the first occurrence of tag; prepends it when not found.
    private String insertBeforeTag(String tag, String source, String toInsert) {
        int idx = source.indexOf(tag);
        if (idx == -1) {
            return toInsert + source;
        }

        String substring = source.substring(idx);

        idx = substring.indexOf('>');
        if (idx == -1) {
            return toInsert + source;
        }

        // Converts the '>' offset, which was found inside the substring, back into an offset
        // within source. For "<html><head></head>" and tag "head", the tag starts at 7 and '>' is
        // 4 into the substring, so idx becomes 11 and the text lands right after "<head>".
        idx += source.indexOf(tag);

        return source.substring(0, idx + 1) + toInsert + source.substring(idx + 1);
    }

    public void setMessageKey(int messageKey) {
        this.messageKey = messageKey;
    }

    public void setAccountKey(int accountKey) {
        this.accountKey = accountKey;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    /**
     * Returns stored HTML, with the style injected when one is given. Otherwise it wraps the plain
     * text in a small HTML page: line breaks become <br/> and spaces become &nbsp;.
     */
    public String getHtmlBody(String style) {
        final String emptyHtml = "<html><head><style>.alsp{ font-family:\"黑体\";" +
                "font-size:13pt}</style></head><body>";
        if (htmlContent != null) {
            if (style != null) {
                return injectStyle(htmlContent, style);
            } else {
                return htmlContent;
            }
        } else {

            String t = "";
            if (textContent != null) {
                // Escaping comes before the replacements so that the <br/> and &nbsp; added next
                // are not escaped themselves.
                t = TextUtils.htmlEncode(textContent);
                // CRLF is replaced before LF so a Windows line break yields a single <br/> and no
                // stray carriage return; "a b\r\nc" becomes "a&nbsp;b<br/>c".
                t = t.replace("\r\n", "<br/>").replace("\n", "<br/>").replace(" ", "&nbsp;");
            }

            // In this branch the style string lands inside body, after the page's built-in font
            // rule, not in head.
            return new StringBuilder(emptyHtml).append(style != null ? style : "").
                    append(t).
                    append("</body></html>").toString();
        }
    }

    public String getTextContent() {
        return textContent;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setTextContent(String textContent) {
        // Null is stored as "", so textContent is non-null after any call of this setter.
        if (textContent == null) {
            textContent = "";
        }
        this.textContent = textContent;
    }

    public int getMessageKey() {
        return messageKey;
    }

    public int getAccountKey() {
        return accountKey;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public int getContentLength() {
        if (htmlContent == null) {
            return textContent.length();
        } else {
            return htmlContent.length();
        }
    }
}
