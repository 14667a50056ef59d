/*
 * Constant wait tables in which the array length sets the number of attempts: seven HTTP attempts
 * totalling 63 s, and three notice waits totalling 16 s.
 */
package com.baidu.hi.luckymoney.channel;

/**
 * How long (in ms) the lucky money channel waits on each attempt: RETRY_INTERVALS for an HTTP
 * request to the lucky money server, one entry per attempt; SHORT_RETRY_INTERVALS for the server's
 * pushed notice (such as the pay notice) to arrive.
 */
public final class ChannelIntervals {

    public static final long[] RETRY_INTERVALS = {6000L, 6000L, 8000L, 8000L, 10000L, 10000L, 15000L};

    public static final long[] SHORT_RETRY_INTERVALS = {3000L, 5000L, 8000L};

    private ChannelIntervals() {
    }
}
