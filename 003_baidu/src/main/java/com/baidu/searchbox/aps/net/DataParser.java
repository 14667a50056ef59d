package com.baidu.searchbox.aps.net;

import com.baidu.searchbox.aps.net.base.HttpResult;


/**
 * Parser for a raw HTTP result; implementations may return null.
 */
public interface DataParser<T> {
    /**
     * Parse the response data and return an object.
     *
     * @param data the response data
     * @return the parsed object, could be {@code null} if parsing failed
     */
    T parse(HttpResult data);
}
