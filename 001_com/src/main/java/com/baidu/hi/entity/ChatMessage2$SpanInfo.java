/*
 * Holds one URL and its start and end offsets in message text.
 */
package com.baidu.hi.entity;

class SpanInfo {
    String url;
    int start;
    int end;
}
