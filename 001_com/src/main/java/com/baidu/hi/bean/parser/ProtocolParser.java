package com.baidu.hi.bean.parser;

/**
 * Parser that a ProtocolType may carry for its responses.
 */
public interface ProtocolParser<T> extends Parser<T> {
}
