/*
 * The reply and quote patterns are MessageXmlUtil's own objects, and the split patterns are those
 * same objects again, so matching and splitting follow exactly what MessageXmlUtil writes. The
 * leading patterns match only at ^ and use lookahead. "\n  \nhi" loses only its first "\n", and in
 * "  \nhi" only the two spaces match. parseMsgItems turns parsed items into maps of strings.
 */
package com.baidu.hi.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Patterns for the display text of a chat message, as MessageXmlUtil writes it from the message
 * xml: a reply block is {回复:"name;text"}, a quote block is {引用:"text"}.
 */
public class ChatPatterns {

    /** A reply block; group 1 is "name;text". */
    public static final Pattern REPLY_PATTERN = MessageXmlUtil.replyPattern;

    /** A quote block; group 1 is the quoted text. */
    public static final Pattern QUOTE_PATTERN = MessageXmlUtil.quotePattern;

    /** Splits the text around reply blocks, one segment before each. */
    public static final Pattern TEXT_SPLIT_PATTERN = REPLY_PATTERN;

    /** Splits the text around quote blocks, one segment before each. */
    public static final Pattern QUOTE_SPLIT_PATTERN = QUOTE_PATTERN;

    /** A line break at the start that another line break follows (blanks between allowed). */
    public static final Pattern LEADING_BREAK_PATTERN =
            Pattern.compile("^(\\r\\n|\\n)(?=[ \\t]*(\\r\\n|\\n))");

    /** Spaces at the start that stand before a line break. */
    public static final Pattern LEADING_SPACE_PATTERN = Pattern.compile("^[ \\t]+(?=\\r?\\n)");

    /**
     * The items of a message xml as MessageXmlUtil.parseMessage reads them, each value as text;
     * null when the xml is null.
     */
    public static List<Map<String, String>> parseMsgItems(Context context, String xml) {
        List<Map<String, Object>> items = MessageXmlUtil.parseMessage(context, xml);
        if (items == null) {
            return null;
        }
        // One output map per item, in the same order as the parsed items.
        List<Map<String, String>> result = new ArrayList<Map<String, String>>(items.size());
        for (Map<String, Object> item : items) {
            // A new HashMap per item, so the source item's key order is not kept.
            Map<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : item.entrySet()) {
                Object value = entry.getValue();
                // Each value goes through String.valueOf, so Integer 3 becomes "3". A null value
                // is kept as null instead of becoming the string "null".
                map.put(entry.getKey(), value == null ? null : String.valueOf(value));
            }
            result.add(map);
        }
        return result;
    }
}
