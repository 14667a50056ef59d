/*
 * Static helpers that decide whether a string looks like a URL and that pull apart or rewrite URL
 * strings. Both URL checks first accept the internal flyflow address via isInternalUrl, then run a
 * case-insensitive pattern over the trimmed input. Query handling flows through truncateUrlPage,
 * which lowercases the URL and takes the text after the first '?', feeding fetchParamMap and, in
 * turn, fetchParam. The only shared state is the lazily built URL pattern and the
 * Chinese-punctuation pattern and matcher held in static fields.
 */
package com.baidu.browser.core.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Url Utils
 */
public final class BdUrlUtils {
    private BdUrlUtils() {
    }

    /**
     * Compiled on first use by checkStrIsUrlWithVerticalLine and reused afterwards.
     */
    private static Pattern sUrlCheckPattern = null;

    public static boolean checkStrIsUrl(String str) {
        if (str == null) {
            return false;
        }
        if (isInternalUrl(str)) {
            return true;
        }

        // Accepts an optional scheme, optional user info, then a dotted IPv4-like host or labels
        // ending in a 2-6 letter suffix, an optional port and path; the second alternative accepts
        // any text starting with "file:/". The pattern is compiled again on every call.
        String pat = "(^((https|http|ftp|rtsp|mms|flyflow|sms)://)?(([0-9a-z_!~*'().&=+$%-]+: )?[0-9a-z_!~*'().&=+$%-]+@)?(([0-9]{1,3}\\.){3}[0-9]{1,3}|([0-9a-z_!~*'()-]+\\.)*([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.[a-z]{2,6})(:[0-9]{1,4})?((/?)|(/[0-9a-z\\u4e00-\\u9fa5_!~*'().;?:@&=+$,%#-/\\|]+)+/?)$)|(^file://*)";

        Pattern reg = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);  // 不区分大小写
        return reg.matcher(str.trim()).find();

    }

    // 允许地址中包含"|"
    public static boolean checkStrIsUrlWithVerticalLine(String str) {

        if (!TextUtils.isEmpty(str)) {
            if (isInternalUrl(str)) {
                return true;
            }
            if (sUrlCheckPattern == null) {
                // Stricter than checkStrIsUrl: each IPv4 octet is limited to 0-255, ports may have
                // 5 digits, labels may hold Chinese characters, the final suffix may come from
                // getChineseDomainRegular, and the path may contain '|' and square brackets.
                String pat = "(^((https|http|ftp|rtsp|mms|flyflow)?://)?(([0-9a-z_!~*'().&=+$%-]+: )?[0-9a-z_!~*'().&=+$%-]+@)?(((25[0-5]|2[0-4][0-9]|((1[0-9]{2})|([1-9]?[0-9])))\\.){3}(25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))(:[0-9]{1,5})?|([0-9a-z_!~*'()-]+\\.)*((([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.)|([0-9a-z]?[\\u4e00-\\u9fa5]+[0-9a-z]?\\.))([0-9a-z][0-9a-z-]{1,5}|"
                        + getChineseDomainRegular()
                        + "))(:[0-9]{1,5})?((/?)|(/[0-9a-z\\u4e00-\\u9fa5_\\|!~*'().;?:@&=+$,%#-/\\[\\]]+)+/?)$)|(^file://*)";

                sUrlCheckPattern = Pattern.compile(pat, Pattern.CASE_INSENSITIVE);
            }

            return sUrlCheckPattern.matcher(str.trim()).find();
        }

        return false;
    }


    public static String fetchPage(String url) {
        String retUrl = null;
        retUrl = url.trim().toLowerCase();
        String[] infos = retUrl.split("[?]");
        if (retUrl.length() > 0 && infos.length > 1 && infos[0] != null) {
            retUrl = infos[0];
        } else {
            retUrl = null;
        }
        return retUrl;
    }

    public static String fetchParam(String url, String param) {
        Map<String, String> paramMap = fetchParamMap(url);
        String value = null;
        if (paramMap != null && param != null && paramMap.containsKey(param)) {
            value = paramMap.get(param);
        }
        return value;
    }

    /**
     * Pairs without '=' or with an empty value are skipped, "a=b=c" stores "b", and a repeated key
     * keeps its last value; e.g. "x?A=1&b&c=2" gives {a=1, c=2}. Keys and values are lowercased,
     * so fetchParam must be given a lowercase name.
     */
    public static Map<String, String> fetchParamMap(String url) {
        Map<String, String> valueMap = new HashMap<String, String>();
        String page = truncateUrlPage(url);
        if (page != null) {
            String[] params = page.split("[&]");
            for (String s : params) {
                String[] info = s.split("[=]");
                if (info.length > 1) {
                    valueMap.put(info[0], info[1]);
                }
            }
        }
        return valueMap;
    }

    /**
     * Drops one trailing space if the string is longer than one character, then encodes remaining
     * spaces; "a b " becomes "a%20b", while " " becomes "%20".
     */
    public static String filterSpace(String str) {
        String out = str;
        if (str == null) {
            return out;
        }
        if (str.endsWith(" ") && str.length() > 1) {
            out = str.substring(0, str.length() - 1);
        }
        out = out.replaceAll(" ", "%20");
        return out;
    }

    public static String getCateValue(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Lowercasing first lets "CATE" match too, but the returned value is lowercase as well.
        url = url.toLowerCase();
        Uri uri = Uri.parse(url);
        if (uri != null) {
            return uri.getQueryParameter("cate");
        } else {
            return null;
        }
    }

    /**
     * 获取中文域名的正则式
     */
    public static String getChineseDomainRegular() {
        return "((\\u4E16\\u754C)|(\\u96C6\\u56E2)|(\\u4E2D\\u56FD)|(\\u7F51\\u5740)|(\\u5728\\u7EBF)|(\\u4E2D\\u6587\\u7F51)|(\\u79FB\\u52A8)|(\\u516C\\u53F8)|(\\u624B\\u673A)|(\\u7F51\\u7EDC))";
    }

    /**
     * 从URL中获取主域名
     */
    public static String getUrlHost(String url) {
        try {
            Pattern p = Pattern.compile("[^//]*?\\.(com.hk|com.cn|com|cn|net|org|gov|biz|info|cc|tv|fm|mobi)");
            Matcher matcher = p.matcher(url);
            while (matcher.find()) {
                if (!matcher.group().equals("")) {
                    return matcher.group();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static boolean isHttpsUrl(String url) {
        if (url != null) {
            // The length check guarantees substring(0, 8) is in range; the prefix test ignores
            // case.
            if (url.length() > 7) {
                if (url.substring(0, 8).equalsIgnoreCase("https://")) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean isInternalUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (null != uri) {
                String scheme = uri.getScheme();
                String host = uri.getAuthority();
                // Scheme and authority are compared exactly, so case differs means not internal.
                if (null != scheme && scheme.equals("flyflow")
                        && null != host && host.equals("com.baidu.browser.apps")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否包含协议头
     */
    public static boolean isUrlHadProtocolHead(String url) {
        // Case-sensitive prefix test, and file URLs need three slashes; url must be non-null.
        if (url.startsWith("flyflow://") || url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("ftp://") || url.startsWith("rtsp://") || url.startsWith("mms://")
                || url.startsWith("file:///")) {
            return true;
        }
        return false;
    }

    //去掉URL参数
    public static String removeUrlParam(String urlPath, String urlParam) {
        try {
            if (TextUtils.isEmpty(urlPath)) {
                return urlPath;
            }
            if (TextUtils.isEmpty(urlParam)) {
                return urlPath;
            }
            if (!urlPath.contains(urlParam + "=")) {
                return urlPath;
            }
            int index = urlPath.indexOf(urlParam + "=");
            // Skips matches not preceded by '?' or '&' so "xa=" is not taken for "a="; indexOf
            // returning -1 ends the loop, and a match at index 0 is treated as absent.
            while (index > 0 && urlPath.charAt(index - 1) != '?' && urlPath.charAt(index - 1) != '&') {
                index = urlPath.indexOf(urlParam + "=", index + 1);
            }
            if (0 >= index) {
                return urlPath;
            }
            // Search starts at the '=' of the found pair. For "h?a=1&b=2", removing "a" gives
            // "h?b=2"; removing "b" finds no '&' and drops from the preceding '&', giving "h?a=1".
            int nextIndex = urlPath.indexOf("&", index + urlParam.length());
            if (0 >= nextIndex) {
                return urlPath.substring(0, index - 1);
            } else {
                return urlPath.substring(0, index) + urlPath.substring(nextIndex + 1);
            }
        } catch (Exception e) {
            return urlPath;
        }
    }

    /**
     * Matches a whole non-empty string only when it has no characters in the Chinese ideograph
     * range.
     */
    private static Pattern sReplaceChiSymPattern = Pattern.compile("^[^一-龥]+$");
    private static Matcher sReplaceChiSymMatcher = null;
    private static String sReplaceChiSymRegex = "^[^一-龥]+$";

    public static String replaceChiSym(String URL) {
        // 中文标点符合替换成英文标点符合
        sReplaceChiSymMatcher = sReplaceChiSymPattern.matcher(URL);
        if (sReplaceChiSymMatcher.find()) {
            String temp = sReplaceChiSymMatcher.group();
            temp = temp.replaceAll("[，。]", ".");
            URL = temp;
        }

        return URL;
    }

    /**
     * Counterpart of fetchPage: returns the lowercased text between the first and second '?', or
     * null when there is none.
     */
    private static String truncateUrlPage(String url) {
        String retUrl = null;
        retUrl = url.trim().toLowerCase();
        String[] infos = retUrl.split("[?]");
        if (retUrl.length() > 1 && infos.length > 1 && infos[1] != null) {
            retUrl = infos[1];
        } else {
            retUrl = null;
        }
        return retUrl;
    }
}
