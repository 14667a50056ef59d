/*
 * Rewrites mention tokens in message text for display: MENTION_PATTERN finds each token, and the
 * text between tokens is copied unchanged. A text with no token comes back as the same object, not
 * a copy.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions in message text. A mention is written {@:"all"} for the whole group, or
 * {@:"uid|name"} for one person, with the name as it was when sent.
 */
public class MentionPatterns {
    /** One mention; group 1 is the whole token. */
    public static final Pattern MENTION_PATTERN = Pattern.compile("(\\{@:\"[^\"]*\"\\})");
    private static final String MENTION_ALL = "{@:\"all\"}";

    /**
     * The text with each mention shown as "@name" ("@" and the all-members label for the whole
     * group). A token without a name is dropped.
     */
    public static CharSequence applyMentions(CharSequence text, int msgType, long chatId, Context context,
                                             boolean keepStyle) {
        if (text == null) {
            return null;
        }
        Matcher matcher = MENTION_PATTERN.matcher(text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // last is the end of the previous token; the text in between is appended as a subSequence,
        // so spans on it carry over into the builder.
        int last = 0;
        while (matcher.find()) {
            builder.append(text.subSequence(last, matcher.start()));
            String token = matcher.group(1);
            if (MENTION_ALL.equals(token)) {
                // context is read only for the whole-group token, and must then be non-null.
                builder.append("@").append(context.getString(com.baidu.hi.R.string.group_at_all_member));
            } else {
                int split = token.indexOf('|');
                // The name runs from after '|' to before the closing quote and brace; {@:"12|Ann"}
                // has length 12 and split 6, so chars 7 to 10 give "Ann". A token with no '|' or
                // an empty name adds nothing.
                if (split > -1 && split < token.length() - 3) {
                    builder.append("@").append(token, split + 1, token.length() - 2);
                }
            }
            last = matcher.end();
        }
        // Every token is at least six characters long, so last stays 0 only when nothing matched.
        if (last == 0) {
            return text;
        }
        builder.append(text.subSequence(last, text.length()));
        return builder;
    }
}
