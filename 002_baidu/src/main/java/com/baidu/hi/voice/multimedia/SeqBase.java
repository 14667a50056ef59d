/*
 * Base for results that carry a public request sequence number, seq.
 */
package com.baidu.hi.voice.multimedia;

public class SeqBase {
    public int seq;
}
