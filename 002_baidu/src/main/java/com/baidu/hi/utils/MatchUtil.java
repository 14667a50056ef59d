/*
 * match tries matchRun, first a case-insensitive run of the name's own characters, then a pinyin
 * spelling through spell; matchWithMark falls back to matchEach, which looks for each keyword
 * character alone. toChars and toKeyword turn the 0-ended arrays into one string per character and
 * a lower-case keyword. resetMarks runs before any marking, since the matchers only write 2s. The
 * caller owns the mark arrays, and each call overwrites them.
 */
package com.baidu.hi.utils;

import java.util.Locale;

/**
 * Search matching of a keyword against a name. Both come as code points ending with a 0 (at most
 * 50, see ContactDataLogic.toCodePoints). A name matches when it holds the keyword (letters in any case),
 * or when the keyword spells the pinyin of a run of its characters, each character by its whole
 * syllable or the start of it ("zs" and "zhangs" both match "张三").
 *
 * The marks tell which characters matched: one byte per character of the name, 2 for a matched
 * character, 1 for another, and a 0 after the last one. The score is 0 for no match; else the
 * higher, the better: the whole name, then a name starting with the keyword, then the keyword
 * earlier in the name; a pinyin match scores below a match of the characters themselves.
 */
public class MatchUtil {
    private static final int MARK_END = 0;
    private static final int MARK_OTHER = 1;
    private static final int MARK_MATCHED = 2;

    private static final int SCORE_WHOLE = 300;
    private static final int SCORE_START = 200;
    private static final int SCORE_INSIDE = 100;
    private static final int SCORE_PINYIN = 50;

    /** Matches the keyword as one run of the name. */
    public static int match(int[] text, int[] filter, byte[] marks) {
        // marks.length caps how many characters are read, so the marks array sets the longest name
        // handled.
        return match(text, filter, marks, marks.length);
    }

    /** Matches the keyword as one run of the first maxLength characters of the name. */
    public static int match(int[] text, int[] filter, byte[] marks, int maxLength) {
        // Characters past maxLength or marks.length are never read, so marking never goes out of
        // range.
        String[] chars = toChars(text, Math.min(maxLength, marks.length));
        String keyword = toKeyword(filter);
        // Clearing first means a call with no match still leaves a 1 for each character read and 0
        // after.
        resetMarks(marks, chars.length);
        // An empty keyword or an empty name scores 0.
        if (keyword.isEmpty() || chars.length == 0) {
            return 0;
        }
        return matchRun(chars, keyword, marks);
    }

    /** The number of characters of the keyword. */
    public static int getMatchLength(int[] filter) {
        // Counts up to the first 0 or the array's end, so an array without a 0 gives its full
        // length.
        int length = 0;
        while (length < filter.length && filter[length] != 0) {
            length++;
        }
        return length;
    }

    /**
     * Matches the keyword as one run of the name, or else each character of the keyword alone
     * (its own character, or the first letter of a character's pinyin). keywordMarks gets a 2 for
     * each character of the keyword found; mark[0] keeps the best score seen. Returns the score
     * of a whole match, else the number of keyword characters found.
     */
    public static int matchWithMark(int[] text, int[] filter, byte[] textMarks, byte[] keywordMarks, int[] mark,
                                    int markLength) {
        String[] chars = toChars(text, textMarks.length);
        String keyword = toKeyword(filter);
        resetMarks(textMarks, chars.length);
        if (keyword.isEmpty() || chars.length == 0) {
            return 0;
        }
        int score = matchRun(chars, keyword, textMarks);
        // A run match marks every slot of keywordMarks as found; the per-character search runs
        // only when there is no run.
        if (score > 0) {
            for (int i = 0; i < keywordMarks.length; i++) {
                keywordMarks[i] = MARK_MATCHED;
            }
        } else {
            score = matchEach(chars, keyword, textMarks, keywordMarks);
        }
        // Each slot up to markLength keeps the highest score over all calls, so over a group's
        // members matchMember ends with the best member's score.
        for (int i = 0; i < markLength && i < mark.length; i++) {
            mark[i] = Math.max(mark[i], score);
        }
        return score;
    }

    /** matchWithMark for the name of one member among several: keywordMarks add up over them. */
    public static int matchMember(int[] text, int[] filter, byte[] textMarks, byte[] keywordMarks, int[] mark) {
        return matchWithMark(text, filter, textMarks, keywordMarks, mark, mark.length);
    }

    private static int matchRun(String[] chars, String keyword, byte[] marks) {
        // offsets[i] is where character i starts in the joined text and the last slot is its
        // length, so a hit maps back to character indexes even when a character takes two chars.
        StringBuilder plain = new StringBuilder();
        int[] offsets = new int[chars.length + 1];
        for (int i = 0; i < chars.length; i++) {
            offsets[i] = plain.length();
            plain.append(chars[i]);
        }
        offsets[chars.length] = plain.length();
        // Lower-cased with Locale.US, like toKeyword, so case is ignored the same way whatever the
        // device locale.
        String lower = plain.toString().toLowerCase(Locale.US);
        int at = lower.indexOf(keyword);
        if (at >= 0) {
            int start = charIndex(offsets, at);
            int end = charIndex(offsets, at + keyword.length() - 1);
            for (int i = start; i <= end; i++) {
                marks[i] = MARK_MATCHED;
            }
            if (start == 0 && end == chars.length - 1) {
                return SCORE_WHOLE;
            }
            // The bonus chars.length - start grows the earlier the hit: "zhangsan" with "san"
            // gives start 5, 100 + 3 = 103; with "zhang", 200 + 8 = 208; with "zhangsan", 300.
            return (start == 0 ? SCORE_START : SCORE_INSIDE) + Math.max(0, chars.length - start);
        }
        // Pinyin is tried only when the characters themselves hold no match; a character without a
        // syllable gets "" and so ends any run.
        String[] syllables = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            syllables[i] = pinyin(chars[i]);
        }
        // The first start whose syllables spell the whole keyword wins, not the longest or best
        // run.
        for (int start = 0; start < chars.length; start++) {
            int end = spell(syllables, start, keyword, 0);
            if (end > start) {
                for (int i = start; i < end; i++) {
                    marks[i] = MARK_MATCHED;
                }
                // Falls by one per leading character and never below 1: start 0 gives 50, start 3
                // gives 47, start 49 or later gives 1.
                return SCORE_PINYIN - Math.min(start, SCORE_PINYIN - 1);
            }
        }
        return 0;
    }

    /** The index after the last character when syllables from start spell the keyword, else -1. */
    private static int spell(String[] syllables, int index, String keyword, int position) {
        if (position == keyword.length()) {
            return index;
        }
        if (index == syllables.length) {
            return -1;
        }
        String syllable = syllables[index];
        // Tries the longest prefix of the syllable first, backtracking to shorter ones when the
        // rest cannot be spelled; "zhang","san" with "zsan": only "z" fits zhang, then "san" fits
        // san, returning 2.
        int longest = Math.min(syllable.length(), keyword.length() - position);
        for (int length = longest; length > 0; length--) {
            if (keyword.regionMatches(position, syllable, 0, length)) {
                int end = spell(syllables, index + 1, keyword, position + length);
                // Success always returns an index of at least 1, so end > 0 tells it from -1.
                if (end > 0) {
                    return end;
                }
            }
        }
        return -1;
    }

    private static int matchEach(String[] chars, String keyword, byte[] textMarks, byte[] keywordMarks) {
        int found = 0;
        int q = 0;
        // offset steps through the keyword by code point and q counts keyword characters;
        // characters past keywordMarks' length are not searched.
        for (int offset = 0; offset < keyword.length() && q < keywordMarks.length; q++) {
            int point = keyword.codePointAt(offset);
            offset += Character.charCount(point);
            String wanted = new String(Character.toChars(point));
            for (int i = 0; i < chars.length; i++) {
                String c = chars[i].toLowerCase(Locale.US);
                // The first name character equal to the keyword character, or whose pinyin starts
                // with it, is taken; the same name character may be taken again by a later keyword
                // character.
                if (c.equals(wanted) || pinyin(chars[i]).startsWith(wanted)) {
                    textMarks[i] = MARK_MATCHED;
                    keywordMarks[q] = MARK_MATCHED;
                    found++;
                    break;
                }
            }
        }
        return found;
    }

    private static int charIndex(int[] offsets, int at) {
        int i = 0;
        // Returns the last character starting at or before at; offsets [0,1,3,4] and at 2 give 1,
        // the two-char character.
        while (i + 1 < offsets.length && offsets[i + 1] <= at) {
            i++;
        }
        return i;
    }

    private static String pinyin(String c) {
        String spelled = CharacterParser.getInstance().toPinyin(c);
        return spelled == null ? "" : spelled;
    }

    private static String[] toChars(int[] text, int maxLength) {
        int length = 0;
        // Stops at the first 0, the array's end or maxLength, whichever comes first.
        while (length < text.length && length < maxLength && text[length] != 0) {
            length++;
        }
        String[] chars = new String[length];
        for (int i = 0; i < length; i++) {
            chars[i] = new String(Character.toChars(text[i]));
        }
        return chars;
    }

    private static String toKeyword(int[] filter) {
        StringBuilder keyword = new StringBuilder();
        // A 0 ends the keyword; lower case lets it compare with the lower-cased name.
        for (int i = 0; i < filter.length && filter[i] != 0; i++) {
            keyword.appendCodePoint(filter[i]);
        }
        return keyword.toString().toLowerCase(Locale.US);
    }

    private static void resetMarks(byte[] marks, int length) {
        // Every slot is written, clearing leftovers of an earlier, longer name.
        for (int i = 0; i < marks.length; i++) {
            marks[i] = i < length ? (byte) MARK_OTHER : (byte) MARK_END;
        }
    }
}
