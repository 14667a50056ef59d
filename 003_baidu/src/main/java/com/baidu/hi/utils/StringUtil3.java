/*
 * Static string helpers for chat text and links. Regex constants pick out anchor markup where
 * spaces are written as "&nbsp;" or as real spaces. Paired escape and unescape methods run their
 * replacements in opposite orders so that entities round-trip. Other helpers turn mention tokens
 * into display text with offsets, produce hex digests, and recognise short links and query
 * parameters. normalizePath resolves "." and ".." segments. Helpers share replaceLiteral,
 * bytesToHex with HEX_DIGITS, getPathMarker and truncateUrlPage.
 */
package com.baidu.hi.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.FriendManager;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil3 {
    public static final Pattern EMAIL_PATTERN = CommonPatterns.EMAIL_ADDRESS;
    /**
     * Matches an anchor whose attributes are separated by the literal "&nbsp;"; group 1 is the URL
     * and group 2 the link text of letters, digits, common CJK characters, whitespace and a few
     * punctuation marks.
     */
    public static final Pattern LINK_PATTERN = Pattern.compile(
            "<a&nbsp;href=\"([http|https]+://?[a-zA-Z0-9@:%._\\+~#=-]{2,256}\\.[a-z]{2,6}\\b" +
                    "[-a-zA-Z0-9@:%_\\+.~#?&//= \\[\\]]*)\">([0-9a-zA-Z_\\-\\.:/\\u4e00-\\u9fa5\\s]+)</a>",
            Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the value after "event:", group 2 the id after "pa:se:", and group 3 the inner
     * text, matched lazily so the match stops at the first "</a>".
     */
    public static final Pattern EVENT_LINK_PATTERN = Pattern.compile("<a&nbsp;href=\"event:*'?\"?([^(\\s\")]+)" +
            "\\s*'?\"?&nbsp;linkid=\"pa:se:*'?\"?([^(\\s\")]+)\\s*'?\"?[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE);
    public static final Pattern ANY_LINE_PATTERN = Pattern.compile("(.*)", Pattern.CASE_INSENSITIVE);
    public static final Pattern LINE_BREAK_PATTERN = Pattern.compile("\r\n|\n|\r");
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s|\t|\f");
    public static final Pattern TAB_FORM_FEED_PATTERN = Pattern.compile("\t|\f");
    /**
     * Same three groups as EVENT_LINK_PATTERN, with one or more real spaces in place of "&nbsp;".
     */
    private static final Pattern PA_LINK_PATTERN =
            Pattern.compile("<a +href=\"event:*'?\"?([^(\\s\")]+)" +
                    "\\s*'?\"? +linkid=\"pa:se:*'?\"?([^(\\s\")]+)\\s*'?\"?[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE);
    /**
     * DOTALL lets ".*" cross line breaks, so six consecutive digits anywhere in a multi-line
     * string match; "ab123456" matches, "12345" does not.
     */
    private static final Pattern SIX_DIGITS_PATTERN = Pattern.compile("^.*\\d{6}.*$", Pattern.DOTALL);

    /**
     * Matches "&#x" followed by a two-character code that starts with 0 or 1.
     */
    private static final Pattern HEX_ENTITY_PATTERN = Pattern.compile("&#x((0([0-8]|a|b|c|d|e|f|B|C|E|F))|(1([0-9]" +
            "|a|b|c|d|e|f|A|B|C|D|E|F)))");


    private static final Pattern EMAIL_VALIDATION_PATTERN = Pattern
            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|" +
                    "(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");


    /**
     * 截取字符串
     * 汉字计 1，其他字符计 0.5，超过 charNum 时截断并追加 "..."
     */
    public static String truncateText(String content, int charNum) {
        // Null is returned as is.
        if (content == null) {
            return content;
        }

        try {
            // No character weighs more than 1, so a string with length*2 below charNum can never
            // exceed the limit and skips the loop.
            if ((content.length() * 2) < charNum) {
                return content;
            } else {
                double sumLength = 0;
                for (int i = 0; i < content.length(); i++) {
                    String c = content.substring(i, i + 1);

                    if (c.matches("[\u4E00-\u9FA5]")) {
                        sumLength = sumLength + 1;
                    } else {
                        sumLength = sumLength + 0.5;
                    }

                    // With charNum 5 and "abcdefghijk", the sum reaches 5.5 at index 10, giving
                    // "abcdefghij..."; the character that crosses the limit is dropped.
                    if (sumLength > charNum) {
                        content = content.substring(0, i) + "...";
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e("", "Exception", e);
        }

        return content;
    }

    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            // The clip label is "from " plus the app label; only the text itself is used when
            // pasting.
            ClipData clip = ClipData.newPlainText("from " + ApplicationInfoUtil.getAppLabel(context), text);
            clipboard.setPrimaryClip(clip);
        }
    }

    private static String getPathMarker() {
        // Shared by isShortUrl and extractShortUrlCode, so both agree on the short-link marker.
        return "/s/";
    }

    public static String joinStrings(List<String> array) {
        StringBuilder list = new StringBuilder();

        // A null or empty list gives ""; ["a","b","c"] gives "a,b,c" with no spaces.
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                if (i < array.size() - 1) {
                    list.append(array.get(i)).append(",");
                } else {
                    list.append(array.get(i));
                }

            }
        }

        return list.toString();

    }

    public static String joinLongs(List<Long> array) {
        StringBuilder list = new StringBuilder();

        // Same joining as joinStrings; a null element appears as "null".
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                if (i < array.size() - 1) {
                    list.append(array.get(i)).append(",");
                } else {
                    list.append(array.get(i));
                }

            }
        }

        return list.toString();

    }

    public static boolean isEmail(String email) {
        // A null argument throws from Pattern.matcher.
        Matcher matcher = EMAIL_VALIDATION_PATTERN.matcher(email);
        return matcher.matches();
    }


    private static String replaceLiteral(final String src, final String find,
                                         final String replace) {

        // Plain-text replacement with no regex meaning. find must not be empty: each pass drops
        // find.length() characters, so an empty find would never shorten lsrc.
        if (src == null) {
            return null;
        } else if (src.indexOf(find) < 0) {
            return src;
        } else {
            String lsrc = src;
            int i = lsrc.indexOf(find);
            StringBuilder sb = new StringBuilder();
            while (i >= 0) {
                // Copies the text before the match, then the replacement, and continues scanning
                // after the match, so replacements never overlap and are not rescanned.
                sb.append(lsrc, 0, i).append(replace);
                lsrc = lsrc.substring(i + find.length());
                i = lsrc.indexOf(find);
            }
            sb.append(lsrc);

            return sb.toString();
        }
    }

    public static String removeHexEntities(String data) {
        // Null stays null.
        if (data == null) {
            return null;
        }

        Matcher matcher = HEX_ENTITY_PATTERN.matcher(data);
        return matcher.replaceAll("");
    }

    public static List<AtMention> parseMentions(CharSequence text) {
        List<AtMention> atMentionList = new ArrayList<>();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Pattern pattern = MentionPatterns.MENTION_PATTERN;
        Matcher matcher = pattern.matcher(text);
        // Every capture group of the mention pattern is tried on each match; a group that did not
        // take part has start -1 and is skipped.
        int nonAtCount = matcher.groupCount();
        int indexStart = 0;
        while (matcher.find()) {
            for (int i = 1; i <= nonAtCount; i++) {
                int start = matcher.start(i);
                if (start > -1) {
                    int end = matcher.end(i);
                    String originName = matcher.group(i);
                    if (TextUtils.isEmpty(originName)) {
                        continue;
                    }

                    // indexStart moves past each handled token, so plain text between tokens is
                    // copied once and in order.
                    spannableStringBuilder.append(text.subSequence(indexStart, start));
                    indexStart = end;

                    String atDisplayName;
                    if ("{@:\"all\"}".equals(originName)) {
                        atDisplayName = "@" + HiApplication.context.getString(R.string.group_at_all_member);
                    } else if (originName.startsWith("{@:\""
                            + AccountUtil.getInstance().getCurrentUserId() + "|")) {
                        atDisplayName = "@" + AccountUtil.getInstance().getCurrentUser().getDisplayName();
                    } else {
                        int splitPos = originName.indexOf("|");
                        String displayName = null;
                        if (splitPos > -1) {
                            try {
                                // Index 4 skips the four-character prefix {@:". For {@:"123|Bob"}
                                // the uid is "123", and the backup name "Bob" is the text between
                                // "|" and the last two characters.
                                String uid = originName.substring(4, splitPos);

                                String backupName = originName.substring(splitPos + 1, originName.length() - 2);
                                Friend matcheb = FriendManager.getInstance().getFriend(Long.valueOf(uid));
                                if (matcheb != null) {
                                    displayName = matcheb.getShowName();
                                }
                                // The friend's display name wins; the backup name from the token
                                // is used only when that is empty.
                                if (TextUtils.isEmpty(displayName)) {
                                    displayName = backupName;
                                }
                            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                // A non-numeric uid leaves the name empty, so the token turns into
                                // nothing and no AtMention is recorded.
                                displayName = null;
                            }
                        }

                        atDisplayName = TextUtils.isEmpty(displayName) ? "" : "@" + displayName;
                    }
                    int startAt = spannableStringBuilder.length();
                    spannableStringBuilder.append(atDisplayName);
                    if (!TextUtils.isEmpty(atDisplayName)) {
                        AtMention atMention = new AtMention();
                        // content is a snapshot of the rebuilt text up to and including this
                        // mention; start and end are offsets into that rebuilt text, not into the
                        // input.
                        atMention.content = spannableStringBuilder.toString();
                        atMention.start = startAt;
                        atMention.end = startAt + atDisplayName.length();
                        atMentionList.add(atMention);
                    }
                }
            }

        }
        spannableStringBuilder.append(text.subSequence(indexStart, text.length()));
        return atMentionList;
    }


    public static String md5(final String s) {
        // Null or empty input gives "", whereas md5Hex gives null.
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte aMessageDigest : messageDigest) {
                int h = aMessageDigest & 0xFF;
                // Pads bytes below 0x10 so each byte is always two lower-case hex digits and the
                // result is 32 characters.
                if (h < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(h));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String escapeHtmlInline(String s) {
        if (s == null) return null;

        // This order is important:
        s = s.replaceAll("&", "&amp;");
        // "&" is escaped first; otherwise the "&" inside "&lt;" and the others would be escaped
        // again, turning "<" into "&amp;lt;".
        s = s.replaceAll("\"", "&quot;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll("'", "&apos;");
        s = s.replaceAll(">", "&gt;");
        // Line breaks become spaces so the result fits on one line; unescapeHtml does not restore
        // them.
        s = s.replaceAll("\n", " ");
        s = s.replaceAll("\r", " ");

        return s;
    }

    public static String unescapeHtml(String s) {
        if (s == null) return null;

        // This order is important:
        s = s.replaceAll("&gt;", ">");
        s = s.replaceAll("&apos;", "'");
        s = s.replaceAll("&lt;", "<");
        s = s.replaceAll("&quot;", "\"");
        // "&amp;" is decoded last, so "&amp;lt;" becomes the literal "&lt;" and not "<".
        s = s.replaceAll("&amp;", "&");

        return s;
    }

    public static String escapeHtml(String s) {
        if (s == null) return null;

        // This order is important:
        s = s.replaceAll("&", "&amp;");
        s = s.replaceAll("\"", "&quot;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll("'", "&apos;");
        // Same as escapeHtmlInline except that line breaks are left as they are.
        s = s.replaceAll(">", "&gt;");

        return s;
    }

    public static String escapeHtmlKeepLines(String s) {
        if (s == null) return null;

        // This order is important:
        s = s.replaceAll("&", "&amp;");
        s = s.replaceAll("\"", "&quot;");
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll("'", "&apos;");
        s = s.replaceAll(">", "&gt;");
        // Done after "&" is escaped, so the "&" in "&#10;" is not escaped again.
        s = s.replaceAll("\n", "&#10;");
        s = s.replaceAll("\r", "&#13;");

        return s;
    }

    public static String unescapeHtmlKeepLines(String s) {
        if (s == null) return null;

        // This order is important:
        s = s.replaceAll("&gt;", ">");
        s = s.replaceAll("&apos;", "'");
        s = s.replaceAll("&lt;", "<");
        s = s.replaceAll("&quot;", "\"");
        s = s.replaceAll("&amp;", "&");
        // Reverses escapeHtmlKeepLines, turning the numeric forms back into line breaks after the
        // named entities are decoded.
        s = s.replaceAll("&#10;", "\n");
        s = s.replaceAll("&#13;", "\r");

        return s;
    }


    public static String trimEdgeBreaks(String s) {
        Matcher topMatcher = ChatPatterns.LEADING_BREAK_PATTERN.matcher(s);
        Matcher spaceMatcher = ChatPatterns.LEADING_SPACE_PATTERN.matcher(s);
        String news = s;

        // Each find cuts the text after the match and rescans the shorter text, so repeated
        // matches are removed one after another.
        while (topMatcher.find()) {
            news = news.substring(topMatcher.end());
            topMatcher.reset(news);
        }

        while (spaceMatcher.find()) {
            news = news.substring(spaceMatcher.end());
            spaceMatcher.reset(news);
        }

        // Trim one leading and one trailing line break:
        if (news != null) {
            // "\r\n" is tested before "\n" so a Windows line break is removed whole rather than
            // leaving a stray "\r".
            if (news.startsWith("\r\n")) {
                news = news.substring(2);
            } else if (news.startsWith("\n")) {
                news = news.substring(1);
            } else if (news.startsWith("\n\n")) {
                news = news.substring(2);
            }

            if (news.endsWith("\r\n")) {
                news = news.substring(0, news.length() - 2);
            } else if (news.endsWith("\n")) {
                news = news.substring(0, news.length() - 1);
            } else if (news.endsWith("\n\n")) {
                news = news.substring(0, news.length() - 2);
            }
        }
        return news;
    }

    public static boolean isNumeric(String str) {
        // Needs at least one ASCII digit and nothing else: "0123" passes, "-1" and "" do not.
        Pattern pattern = Pattern.compile("^[0-9]+$");
        Matcher m = pattern.matcher(str);
        LogUtil.i("StringUtil", "chekcTimeMS::::m.matches()::" + m.matches());
        return m.matches();
    }

    public static String escapeXmlEntities(final String s) {
        // Null gives "", unlike the HTML escapers, which return null.
        if (s == null) return "";

        // This order is important:
        String news = s;
        news = replaceLiteral(news, "&", "&amp;");
        news = replaceLiteral(news, "<", "&lt;");
        news = replaceLiteral(news, ">", "&gt;");
        news = replaceLiteral(news, "'", "&apos;");
        news = replaceLiteral(news, "\"", "&quot;");
        // Line breaks use the hex forms, which unescapeXmlEntities decodes first.
        news = replaceLiteral(news, "\n", "&#x0A;");
        news = replaceLiteral(news, "\r", "&#x0D;");

        return news;
    }

    public static String unescapeXmlEntities(final String s) {

        // This order is important:
        String news = s;
        news = replaceLiteral(news, "&#x0A;", "\n");
        news = replaceLiteral(news, "&#x0D;", "\r");
        news = replaceLiteral(news, "&lt;", "<");
        news = replaceLiteral(news, "&gt;", ">");
        news = replaceLiteral(news, "&apos;", "'");
        news = replaceLiteral(news, "&quot;", "\"");
        // "&amp;" is decoded after the other named entities, so "&amp;lt;" yields "&lt;" and not
        // "<". Both hex and decimal line-break forms are accepted.
        news = replaceLiteral(news, "&amp;", "&");
        news = replaceLiteral(news, "&#10;", "\n");
        news = replaceLiteral(news, "&#13;", "\r");

        return news;
    }

    public static String removeEmojiEntities(String s) {

        String news = s;

        int startIndex = news.indexOf("&#x1F");
        int endIndex = news.indexOf(";", startIndex);
        if (news.contains("&#x1F")) {
            // String.replace removes every copy of this exact entity at once; "a&#x1F600;b"
            // becomes "a b".
            news = news.replace(news.substring(startIndex, endIndex + 1), " ");
        }
        if (news.contains("&#x1F")) {
            // Repeats until no "&#x1F" entity is left, each pass removing one distinct entity.
            news = removeEmojiEntities(news);
        }

        return news;
    }

    public static String stripBom(String s) {
        String news = s;
        if (s != null) {
            // Removes at most one leading byte order mark.
            if (s.startsWith("\uFEFF")) {
                news = s.substring(1);
            }
        }
        return news;
    }

    public static List<Long> splitLongs(String s) {
        List<Long> list = new ArrayList<>();
        // "" gives an empty list; "1,2,3" gives [1, 2, 3]. Spaces or non-numbers throw
        // NumberFormatException.
        if (!s.equals("")) {
            String[] strings = s.split(",");
            for (String string : strings) {
                list.add(Long.valueOf(string));
            }
        }
        return list;
    }

    public static boolean containsSixDigits(String s) {
        boolean isRst = false;
        Matcher matcher = SIX_DIGITS_PATTERN.matcher(s);
        if (matcher.matches()) {
            isRst = true;
        }
        return isRst;
    }

    public static String md5Hex(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Null or empty input gives null; the hex is lower case, from bytesToHex.
            md.update(url.getBytes("utf-8"));
            return bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sha256(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // ISO-8859-1 gives exactly one byte per character, so uid.length() equals the byte
            // count; characters outside Latin-1 are encoded as '?'.
            byte[] dataSrc = uid.getBytes("iso-8859-1");
            digest.update(dataSrc, 0, uid.length());
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder resuid = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking before the shift treats the byte as unsigned: byte -1 (0xFF) gives "ff", and
            // 0x0A gives "0a".
            resuid.append(HEX_DIGITS[(b & 0xf0) >>> 4]);
            resuid.append(HEX_DIGITS[b & 0xf]);
        }
        return resuid.toString();
    }

    public static String sha1(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Same encoding as sha256: one byte per character, so the length matches.
            byte[] dataSrc = uid.getBytes("iso-8859-1");
            digest.update(dataSrc, 0, uid.length());
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /*
     * 去掉 ? 之后的参数部分，返回小写的 ? 之前部分；没有参数时原样返回
     */
    public static String stripQuery(String path) {
        String lowerPath = path.trim().toLowerCase(Locale.getDefault());
        String[] pageResult = lowerPath.split("[?]");
        // "/A/B?x=1" gives "/a/b". "/a?" splits into one piece because trailing empties are
        // dropped, so it is returned untouched.
        if (lowerPath.length() > 0 && pageResult.length > 1 && pageResult[0] != null) {
            path = pageResult[0];
        }
        return path;
    }

    public static boolean isShortUrl(String url) {
        // A null or very short string is never a short link.
        if (url == null || url.length() <= 3) {
            return false;
        }

        try {
            final String pathMarker = getPathMarker();
            URI uri = new URI(url);
            // URI.getPath() is null for forms like "mailto:x"; the resulting exception is caught
            // and gives false.
            String lowerPath = uri.getPath().toLowerCase();
            if (lowerPath.length() < 4) {
                return false;
            }

            if (uri.getScheme() == null) {
                int i = lowerPath.indexOf(pathMarker);
                int end = lowerPath.lastIndexOf(pathMarker);
                // Without a scheme the marker must appear exactly once and must not end the
                // string: "a.example/s/xyz" passes. The end test is against the whole url.
                if (i != -1 && i + pathMarker.length() != url.length() && i == end) {
                    return true;
                }
            } else {
                return lowerPath.lastIndexOf(pathMarker) == 0 && lowerPath.startsWith(pathMarker);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static String extractShortUrlCode(String url) {
        if (isShortUrl(url)) {
            String[] urlPath = url.split(getPathMarker());
            if (urlPath.length == 2) {
                return urlPath[1];
            }
        }
        return null;
    }

    /*
     * 获得params
     */
    private static String truncateUrlPage(String url) {
        String params = null;
        url = url.trim();
        String lowerStr = url.toLowerCase(Locale.getDefault());
        // Lower-cases the whole url, then keeps only the text between the first and second "?".
        // "x?" splits into one piece, so it gives null.
        String[] pageResult = lowerStr.split("[?]");
        if (lowerStr.length() > 1 && pageResult.length > 1) {
            if (pageResult[1] != null) {
                params = pageResult[1];
            }
        }
        return params;
    }

    /*
     * 解析url中所有的query_param 返回一个map
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> paramsMap = new HashMap<>();
        String params = truncateUrlPage(url);
        if (params != null) {
            String[] paramPairs = params.split("[&]");
            for (String oneParam : paramPairs) {
                String[] keyValue = oneParam.split("[=]");
                if (keyValue.length > 1) {
                    paramsMap.put(keyValue[0], keyValue[1]);
                } else {
                    if (!TextUtil.equals(keyValue[0], "")) {
                        paramsMap.put(keyValue[0], "");
                    }
                }
            }
        }
        return paramsMap;
    }

    /**
     * Lower-case digits indexed by nibble value, used by bytesToHex.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String normalizePath(String str, boolean isAbsolute) {

        int end = 0;
        int depth = 0;
        int begin = 0;
        // begin marks the start of the current segment and end scans to the next "/" or the string
        // end. depth counts the segments kept, so ".." can tell whether there is a segment to
        // remove.
        while (end <= str.length()) {

            int next;
            if (end == str.length()) {
                next = end;
            } else if (str.charAt(end) != '/') {
                end += 1;
                continue;
            } else {
                next = end + 1;
            }

            // Relative "a/./b/../c" becomes "a/c": "./" is cut here, then "b/../" is cut by the
            // ".." case.
            if (end == begin + 1 && str.regionMatches(begin, ".", 0, 1)) {

                // "<begin>./" -> remove "./"
                str = str.substring(0, begin) + str.substring(next);
                end = begin;
                continue;
            }

            if (end == begin + 2 && str.regionMatches(begin, "..", 0, 2)) {

                // a leading ".." of a relative path is kept
                if (depth <= 0 && !isAbsolute) {
                    end += 1;
                    begin = end;
                    continue;
                }

                depth -= 1;
                // Steps back to the start of the previous segment. For "/a/../b" this is just
                // after the leading "/", giving "/b".
                end = str.lastIndexOf('/', begin - 2) + 1;

                // "<begin>xxx/../" -> remove "xxx/../"
                str = str.substring(0, end) + str.substring(next);

                begin = end;
                continue;
            }

            // The leading "/" of an absolute path (end 0) is not counted as a segment.
            if (end > 0) depth += 1;

            end += 1;
            begin = end;
        }

        return str;
    }

    public static String formatPath(String str, boolean isAbsolute) {
        return normalizePath(str, isAbsolute);
    }

    /** A file name made from the text: its md5 in hex. */
    public static String toFileName(String s) {
        // Empty or null input gives null, as md5Hex does.
        return md5Hex(s);
    }
}
