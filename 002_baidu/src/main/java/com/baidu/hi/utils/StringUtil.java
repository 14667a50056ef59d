/*
 * Gathers the transforms applied to message and protocol text. Escaping and unescaping are
 * separate one-pass steps on precompiled patterns, and cleanXml and preprocessMessageBody repair a
 * body before parsing. Many public methods are aliases that forward to one implementation, so a
 * change to escapeXml, unescapeXml, formatTitle or md5 reaches all of their aliases. The digest
 * helpers share the private hex encoder.
 */
package com.baidu.hi.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text of messages and protocol bodies: XML escaping both ways, characters XML can't hold,
 * md5 and hex forms, id lists in one column, the clipboard, and the small forms titles,
 * summaries and keys are brought to.
 */
public class StringUtil {
    private static final String TAG = "StringUtil";
    /** Characters XML 1.0 does not allow: controls other than tab, line feed and return. */
    private static final Pattern XML_ILLEGAL = Pattern.compile("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F\\uFFFE\\uFFFF]");
    /** An '&' that does not start an entity. */
    private static final Pattern BARE_AMPERSAND = Pattern.compile("&(?!(?:[a-zA-Z]+|#\\d+|#[xX][0-9a-fA-F]+);)");
    /**
     * Group 1 holds a named entity, group 2 decimal digits and group 3 hex digits; exactly one is
     * set on a match, which unescapeXml relies on. Names are case-sensitive, so "&LT;" is left as
     * it is.
     */
    private static final Pattern ENTITY = Pattern.compile("&(?:(lt|gt|amp|quot|apos)|#(\\d+)|#[xX]([0-9a-fA-F]+));");
    /**
     * \s covers spaces, tabs and line breaks, so formatTitle also folds multi-line text onto one
     * line.
     */
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");
    /** A line break of any platform, for turning breaks into "<br>". */
    public static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\\r\\n|\\n|\\r");
    /**
     * The same Pattern object under a second name. \r\n is tried before the single characters, so
     * a Windows break counts as one break.
     */
    public static final Pattern newlinePattern = LINE_BREAK_PATTERN;
    /** One space, for turning spaces into "&nbsp;" before HTML collapses them. */
    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    /**
     * The same object as SPACE_PATTERN under a second name.
     */
    public static final Pattern spacePattern = SPACE_PATTERN;
    /**
     * A run of characters without / or \, then a dot, then letters or digits. The run may hold
     * dots itself, so "a.tar.gz" matches with "gz" as the extension, while ".jpg" and "dir/a.jpg"
     * do not.
     */
    private static final Pattern FILE_NAME = Pattern.compile("[^/\\\\]+\\.[A-Za-z0-9]+");

    /** A mention's place in a message's text, from "index_start" to "index_end". */
    public static class AtMatch {
        /**
         * Both values are copied straight from the JSON, with no check that start is below end or
         * inside the text.
         */
        public int start;
        public int end;
    }

    // ---- tests ----

    public static boolean isNotEmpty(CharSequence s) {
        return StringUtils2.isNotEmpty(s);
    }

    public static boolean isNull(String s) {
        return StringUtils2.isNull(s);
    }

    public static boolean isNotNull(String s) {
        return StringUtils2.isNotNull(s);
    }

    /** A bare file name with an extension, like "a1b2.jpg", and no folder. */
    public static boolean isFileName(String s) {
        return s != null && FILE_NAME.matcher(s).matches();
    }

    /** Scanned content that is not a web address: shown as text rather than opened. */
    public static boolean isSpecialContent(String content) {
        // Only an http or https prefix counts as a web address here, so a bare host with no scheme
        // counts as special content.
        return !TextUtils.isEmpty(content) && !StringUtils2.isUrl(content);
    }

    // ---- XML ----

    public static String escapeXml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Each character is handled once, so the '&' in an existing "&lt;" becomes
                // "&amp;lt;"; text escaped twice needs two unescapes.
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String escapeHtml(String s) {
        return escapeXml(s);
    }

    public static String encodeXmlValue(String s) {
        return escapeXml(s);
    }

    /** The value escaped for an XML attribute; null gives "". */
    public static String safeValue(String s) {
        return s == null ? "" : escapeXml(s);
    }

    /** Turns the five named entities and numeric character references back into characters. */
    public static String unescapeXml(String s) {
        // With no '&' there is nothing to replace, and the same string object comes back.
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer(s.length());
        // The scan makes one pass over the original text, so "&amp;lt;" gives "&lt;", not "<".
        while (m.find()) {
            String replacement;
            if (m.group(1) != null) {
                switch (m.group(1)) {
                    case "lt":
                        replacement = "<";
                        break;
                    case "gt":
                        replacement = ">";
                        break;
                    case "amp":
                        replacement = "&";
                        break;
                    case "quot":
                        replacement = "\"";
                        break;
                    default:
                        replacement = "'";
                        break;
                }
            } else {
                int cp;
                try {
                    // A number too large for an int throws here and becomes the -1 marker.
                    cp = m.group(2) != null ? Integer.parseInt(m.group(2)) : Integer.parseInt(m.group(3), 16);
                } catch (NumberFormatException e) {
                    cp = -1;
                }
                // Code points above 0x10FFFF, and the -1 marker, leave the reference text
                // unchanged. Valid code points above 0xFFFF become a surrogate pair, so
                // "&#x10000;" gives two chars.
                replacement = Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
            }
            // quoteReplacement keeps a decoded '$' or '\' from being read as a group reference;
            // otherwise "&#36;" would throw.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last entity; without this step that tail would be lost.
        m.appendTail(sb);
        return sb.toString();
    }

    public static String unescape(String s) {
        return unescapeXml(s);
    }

    public static String decode(String s) {
        return unescapeXml(s);
    }

    public static String decodeText(String s) {
        return unescapeXml(s);
    }

    public static String decodeXmlValue(String s) {
        return unescapeXml(s);
    }

    /** Drops the characters XML can't hold, so a pull parser reads the body. */
    public static String cleanXml(String body) {
        return body == null ? null : XML_ILLEGAL.matcher(body).replaceAll("");
    }

    public static String sanitize(String s) {
        return cleanXml(s);
    }

    /** A message body may carry a bare '&' in its text; it becomes "&amp;" so the XML parses. */
    public static String preprocessMessageBody(String body) {
        // The lookahead spares real references, so in "a & b &lt; &#38;" only the first '&'
        // changes.
        return body == null ? null : BARE_AMPERSAND.matcher(body).replaceAll("&amp;");
    }

    // ---- forms ----

    /** Line breaks of a message as "\n" only. */
    public static String formatContent(String content) {
        // \r\n is replaced first; replacing each '\r' first would turn every Windows break into
        // "\n\n".
        return content == null ? null : content.replace("\r\n", "\n").replace('\r', '\n');
    }

    /** One line: runs of white space become one space, ends trimmed. */
    public static String formatTitle(String title) {
        // Example: "  a\n\t b " becomes "a b".
        return title == null ? null : WHITESPACE.matcher(title).replaceAll(" ").trim();
    }

    public static String formatSummary(String summary) {
        return formatTitle(summary);
    }

    public static String formatDisplayMsg(String msg) {
        return formatTitle(msg);
    }

    public static String normalize(String s) {
        return formatTitle(s);
    }

    /** The JSON object in a response: anything before the first '{' or after the last '}' goes. */
    public static String normalizeJson(String response) {
        if (response == null) {
            return null;
        }
        int start = response.indexOf('{');
        int end = response.lastIndexOf('}');
        // Example: "cb({\"a\":1});" gives "{\"a\":1}". With no '{', no '}', or a '}' before the
        // first '{', only surrounding white space is trimmed.
        return start >= 0 && end > start ? response.substring(start, end + 1) : response.trim();
    }

    /** The same address over plain http. */
    public static String toHttpUrl(String url) {
        if (url != null && url.regionMatches(true, 0, "https://", 0, 8)) {
            return "http://" + url.substring(8);
        }
        return url;
    }

    // ---- digests ----

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF keeps a negative byte to two digits, so -1 prints as "ff" and not
            // "ffffffff".
            sb.append(String.format(Locale.US, "%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** The md5 of the text's UTF-8 bytes in lower-case hex; "" for null. */
    public static String md5(String s) {
        if (s == null) {
            return "";
        }
        try {
            // On success the result is always 32 lower-case hex characters, since MD5 yields 16
            // bytes.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            LogUtil.e(TAG, "md5", e);
            return "";
        }
    }

    public static String toMd5(String s) {
        return md5(s);
    }

    public static String hash(String s) {
        return md5(s);
    }

    /** The characters of the digest text as lower-case hex. */
    public static String formatMd5(String digest) {
        if (digest == null) {
            return "";
        }
        try {
            // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so a digest
            // carried as a 16-char string becomes 32 hex digits.
            return hex(digest.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String formatSha256(byte[] digest) {
        return digest == null ? "" : hex(digest);
    }

    /** A hex digest in lower case; null gives "". */
    public static String toHexString(String hex) {
        // Only lowers the case; it does not check that the text is hex.
        return hex == null ? "" : hex.toLowerCase(Locale.US);
    }

    // ---- lists ----

    /** "1,2,3"; an empty or null list gives "". */
    public static String longListToString(List<Long> values) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        return TextUtils.join(",", values);
    }

    /** The numbers of a "1,2,3" column; parts that are not numbers are skipped. */
    public static List<Long> stringToLongList(String s) {
        List<Long> result = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {
            return result;
        }
        // Example: "1, 2,,x" gives [1, 2]: parts are trimmed, and the empty part and "x" fail to
        // parse and are logged. A value beyond the long range is skipped the same way, and
        // trailing empty parts are dropped by split without a log.
        for (String part : s.split(",")) {
            try {
                result.add(Long.parseLong(part.trim()));
            } catch (NumberFormatException e) {
                LogUtil.w(TAG, "not an id: " + part);
            }
        }
        return result;
    }

    /** The mentions of a message from its JSON list of {"index_start", "index_end"}. */
    public static List<AtMatch> parseAtMatches(String atContents) {
        List<AtMatch> result = new ArrayList<>();
        if (TextUtils.isEmpty(atContents)) {
            return result;
        }
        try {
            // A malformed entry, a missing key or an index that is not an integer ends the loop,
            // but mentions already added stay in the returned list.
            JSONArray array = new JSONArray(atContents);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AtMatch match = new AtMatch();
                match.start = object.getInt("index_start");
                match.end = object.getInt("index_end");
                result.add(match);
            }
        } catch (JSONException e) {
            LogUtil.w(TAG, "at contents: " + e);
        }
        return result;
    }

    // ---- clipboard ----

    public static void copy(Context context, String text) {
        if (context == null) {
            return;
        }
        // Without a clipboard service the copy is skipped without notice.
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip is given no label.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyToClipboard(Context context, String text) {
        copy(context, text);
    }
}
