/*
 * Holds one reply to a sent command, matched to its request through seq. Subclasses set the public
 * fields directly.
 */
package com.baidu.hi.bean.response;

import com.baidu.hi.bean.parser.StausCode;

/**
 * A reply handed to a net.CommandListener: the sequence number of the request it answers, its
 * status and its raw data.
 */
public class Response {
    /**
     * Boxed, so it is null until a subclass sets it.
     */
    public Integer seq;
    public StausCode status;
    public byte[] data;
}
