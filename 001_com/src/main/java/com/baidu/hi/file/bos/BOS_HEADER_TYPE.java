/*
 * Maps BOS request header names to numeric codes and back. Both parse methods scan the constants
 * in declaration order and fall back to UNKNOWN when nothing matches.
 */
package com.baidu.hi.file.bos;

/**
 * BOS请求 header名称枚举
 *
 */
public enum BOS_HEADER_TYPE {
    UNKNOWN(0, "Unknown"),
    HOST(1, "Host"),
    DATE(2, "Date"),
    AUTHORIZATION(3, "Authorization"),
    CONTENT_TYPE(4, "Content-Type"),
    CONTENT_LENGTH(5, "Content-Length"),
    CONTENT_MD5(6, "Content-Md5"),
    ETAG(7, "ETag"),
    RANGE(8, "Range"),
    CONTENT_RANGE(9, "Content-Range"),
    X_BCE_REQUEST_ID(10, "x-bce-request-id"),
    X_BCE_DEBUG_ID(11, "x-bce-debug-id"),
    USER_AGENT(12, "User-Agent"),
		ACCEPT(13, "Accept"),
		CACHE_CONTROL(14, "Cache-Control"),
		PRAGMA(15, "Pragma"),
		EXPECT(16, "Expect");
    ;

    final int code;
    /**
     * Header name as sent on the wire, e.g. "Content-Md5"; parse(String) compares the key against
     * this value.
     */
    final String name;

    BOS_HEADER_TYPE(int code, String name) {
        this.code = code;
        this.name = name;
    }

    private int getCode() {
        return this.code;
    }

    /**
     * Codes are unique, so at most one constant matches: 8 gives RANGE, while 99 gives UNKNOWN,
     * and so does 0.
     */
    public final static BOS_HEADER_TYPE parse(int code) {
        for (BOS_HEADER_TYPE type : BOS_HEADER_TYPE.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Matching is exact and case-sensitive, so "Content-Type" gives CONTENT_TYPE but
     * "content-type" gives UNKNOWN; a null key also gives UNKNOWN because equals(null) is false.
     */
    public final static BOS_HEADER_TYPE parse(String key) {
        for (BOS_HEADER_TYPE type : BOS_HEADER_TYPE.values()) {
            if (type.getName().equals(key)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return name;
    }
}
