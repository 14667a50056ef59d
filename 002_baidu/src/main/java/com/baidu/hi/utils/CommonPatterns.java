/*
 * Gives the platform's web-address and mail-address patterns under one name, so callers match
 * links and mail addresses in text with one shared Pattern each.
 */
package com.baidu.hi.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns of web addresses and mail addresses in text, as Android's own Patterns has them.
 */
public class CommonPatterns {
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;
    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;
}
