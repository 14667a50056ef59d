/*
 * Common form of a report: numeric type, page URL, payload string.
 */
package com.baidu.browser.sailor.platform.stats;

public interface StatsEvent {
    int getType();
    String getUrl();
    String getJson();
}
