/*
 * Plain holder for one mention: two int bounds and its content string, with no behavior of its
 * own.
 */
package com.baidu.hi.utils;

public class AtMention {
    /**
     * Package-private fields, so only code in com.baidu.hi.utils can set start and content.
     */
    int start;
    public int end;
    String content;
}
