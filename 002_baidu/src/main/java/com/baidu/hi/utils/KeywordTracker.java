/*
 * Sends one statistics event per matched keyword, with the keyword as the event label, through the
 * application context.
 */
package com.baidu.hi.utils;

import com.baidu.hi.HiApplication;
import com.baidu.mobstat.StatService;

/**
 * Counts the chat keywords that play an easter egg, as statistics events.
 */
public class KeywordTracker {

    public static void onKeywordMatched(String keyword) {
        StatService.onEvent(HiApplication.context, "easter_egg_keyword", keyword);
    }
}
