/*
 * Turns the "@[imid] " markup in a message being composed into spans drawn as "@name ", and reads
 * the mentioned ids back out. toAtSpan and convertAtSpans find matches with AT_PATTERN and give
 * each one to setAtSpan. setAtSpan gets a name from getName and lays an AtSpan over exactly the
 * matched range, so the text underneath still holds the markup. getAtUserIds and toPlainText work
 * on that underlying text: the first pulls the ids out, and the second strips the NamedImageSpan
 * hints so that the markup is what gets saved.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.TopicLogic2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mentions in the message being written. A mention stands in the text as "@[imid] " and is
 * shown over that text as "@name "; the id of the group or topic itself stands for all members.
 */
public class AtUtils {
    /** One mention in the text being written; group 1 is the imid. */
    static final Pattern AT_PATTERN = Pattern.compile("@\\[(\\d+)\\] ");

    /**
     * Only chat types 2 (group) and 6 (topic) have a name lookup in getName. Any other type shows
     * the bare imid, unless the imid equals chatId.
     */
    private static final int CHAT_TYPE_GROUP = 2;
    private static final int CHAT_TYPE_TOPIC = 6;

    /** The mention text ("@[imid] ") with its span: shown as "@name ". */
    public static CharSequence toAtSpan(Context context, String atText, int chatType, long chatId) {
        SpannableString spannable = new SpannableString(atText);
        Matcher matcher = AT_PATTERN.matcher(atText);
        // Only the first match gets a span, so atText is expected to hold one mention, such as
        // "@[123] ".
        if (matcher.find()) {
            setAtSpan(context, spannable, matcher, chatType, chatId);
        }
        return spannable;
    }

    /** Puts the span on each mention written in the text (a draft read back); returns the text. */
    public static SpannableStringBuilder convertAtSpans(Context context, SpannableStringBuilder text, int chatType,
                                                        long chatId) {
        Matcher matcher = AT_PATTERN.matcher(text);
        // The spans are set on the builder passed in, so the returned text is that same object,
        // changed in place.
        while (matcher.find()) {
            setAtSpan(context, text, matcher, chatType, chatId);
        }
        return text;
    }

    /** The ids of the members mentioned in the text, in order, each once. */
    public static List<Long> getAtUserIds(CharSequence text) {
        List<Long> ids = new ArrayList<Long>();
        if (text == null) {
            return ids;
        }
        Matcher matcher = AT_PATTERN.matcher(text);
        while (matcher.find()) {
            // The \d+ group can still be too long for a long; 20 digits throws
            // NumberFormatException, and that mention is logged and skipped.
            try {
                Long id = Long.valueOf(matcher.group(1));
                // contains is a linear scan that keeps the first appearance of each id, so "@[5]
                // @[7] @[5] " gives [5, 7].
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            } catch (NumberFormatException e) {
                LogUtil.e("AtUtils", "bad mention: " + matcher.group());
            }
        }
        return ids;
    }

    /**
     * The text to keep as a draft: mentions stay as "@[imid] ", the receipt hint at the start is
     * left out (the draft keeps whether it had one apart).
     */
    public static String toPlainText(CharSequence content) {
        if (content == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        NamedImageSpan[] hints = builder.getSpans(0, builder.length(), NamedImageSpan.class);
        for (NamedImageSpan hint : hints) {
            int start = builder.getSpanStart(hint);
            int end = builder.getSpanEnd(hint);
            // A zero-width space right after a hint is deleted together with it, so no invisible
            // character is left behind in the saved text.
            if (end < builder.length() && builder.charAt(end) == '\u200b') {
                end++;
            }
            builder.removeSpan(hint);
            // Deleting shifts the later offsets, but each span's start and end are read from the
            // builder just before its own delete, so later hints are still cut at the right place.
            builder.delete(start, end);
        }
        return builder.toString();
    }

    private static void setAtSpan(Context context, Spannable text, Matcher matcher, int chatType, long chatId) {
        long imid;
        try {
            // The same overflow case as in getAtUserIds: a number that is too long leaves that
            // match without a span, so it shows as raw markup.
            imid = Long.parseLong(matcher.group(1));
        } catch (NumberFormatException e) {
            return;
        }
        String name = getName(context, imid, chatType, chatId);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge of the mention out of the
        // span, so that text is still drawn.
        text.setSpan(new AtSpan("@" + name + " "), matcher.start(), matcher.end(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String getName(Context context, long imid, int chatType, long chatId) {
        // An imid equal to chatId is the mention of everyone. It is checked first, so it never
        // reaches a member lookup.
        if (imid == chatId) {
            return context.getString(com.baidu.hi.R.string.group_at_all_member);
        }
        String name = null;
        if (chatType == CHAT_TYPE_GROUP) {
            name = GroupMemberLogic.getInstance().getMemberDisplayName(chatId, imid);
        } else if (chatType == CHAT_TYPE_TOPIC) {
            name = TopicLogic2.getInstance().getContactDisplayName(imid);
        }
        // A missing or empty name falls back to the id's digits, so the span still reads like
        // "@123 ".
        return TextUtils.isEmpty(name) ? String.valueOf(imid) : name;
    }

    /** Draws "@name " in place of the mention text it covers. */
    public static class AtSpan extends ReplacementSpan {
        /**
         * Fixed when the span is made; a later change to the member's name does not change a span
         * that already exists.
         */
        private final String display;

        AtSpan(String display) {
            this.display = display;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Filling fm with the paint's own metrics keeps the line height the same as it is for
            // plain text.
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            // The width measured is that of display, not of the covered markup, so the layout
            // leaves room for "@name ".
            return Math.round(paint.measureText(display));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            // Draws display from x on the baseline y; the covered characters themselves are never
            // drawn.
            canvas.drawText(display, x, y, paint);
        }
    }
}
