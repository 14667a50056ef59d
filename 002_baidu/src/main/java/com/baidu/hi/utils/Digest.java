/*
 * Collects digest, escaping, url and clipboard helpers under one name. Every method but
 * toSha256String hands its argument unchanged to StringUtil3 or StringUtil.
 */
package com.baidu.hi.utils;

import android.content.Context;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Digests and the text forms around them (md5, sha1, sha256 in hex), XML and HTML escaping,
 * url queries and paths, the clipboard. The work is StringUtil3's.
 */
public class Digest {
    /**
     * The same Pattern object as StringUtil3's, not a copy of it.
     */
    public static final Pattern WHITESPACE_PATTERN = StringUtil3.WHITESPACE_PATTERN;

    /** The md5 of the text in hex. */
    public static String hash(String text) {
        return StringUtil3.md5Hex(text);
    }

    public static String sha1(String text) {
        return StringUtil3.sha1(text);
    }

    /** The characters of a raw md5 text as lower-case hex. */
    public static String toMd5String(String digest) {
        return StringUtil.formatMd5(digest);
    }

    /** A sha256 hex digest in lower case. */
    public static String toSha256String(String hex) {
        // Null gives "" rather than null. Locale.US keeps the lower-casing the same whatever the
        // device's language.
        return hex == null ? "" : hex.toLowerCase(Locale.US);
    }

    /** Text escaped for an XML attribute, as task XML is written. */
    public static String encode(String text) {
        // decode reverses this for text read back from such XML.
        return StringUtil3.escapeXmlEntities(text);
    }

    public static String decode(String text) {
        return StringUtil3.unescapeXmlEntities(text);
    }

    /** Text escaped for HTML display. */
    public static String escape(String text) {
        return StringUtil3.escapeHtml(text);
    }

    public static String truncate(String text, int maxChars) {
        // How the cut is counted and marked is left to StringUtil3.truncateText.
        return StringUtil3.truncateText(text, maxChars);
    }

    public static Map<String, String> parseQuery(String url) {
        return StringUtil3.parseQueryParams(url);
    }

    public static String removeQuery(String url) {
        return StringUtil3.stripQuery(url);
    }

    public static String normalizePath(String path, boolean isAbsolute) {
        return StringUtil3.normalizePath(path, isAbsolute);
    }

    public static void copyToClipboard(Context context, String text) {
        StringUtil3.copyToClipboard(context, text);
    }

    public static void copyText(Context context, String text) {
        // Does exactly what copyToClipboard does: both reach StringUtil3.copyToClipboard.
        StringUtil3.copyToClipboard(context, text);
    }
}
