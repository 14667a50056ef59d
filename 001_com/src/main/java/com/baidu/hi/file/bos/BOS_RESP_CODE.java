/*
 * Result codes for BOS requests: the HTTP codes 200 and 206, plus local codes from 10008 upward
 * that the request classes assign when there is no usable HTTP reply.
 */
package com.baidu.hi.file.bos;

/**
 * 服务器返回码 枚举
 *
 */
public enum  BOS_RESP_CODE {

    SUCCESS(200, "success"),
    PART_SUCCESS(206,"Partial Content Success"),
    SEND_TIMEOUT(10008, "send timeout"),
    ERROR(10009, "error"),
    GET_NETWORK_ERROR(10010, "unknown error"),
    UNKNOWN_ERROR(10011, "unknown error");

    private final int code;
    final String name;

    BOS_RESP_CODE(int code, String name) {
        this.code = code;
        this.name = name;
    }


    /**
     * Any code without its own constant maps to the generic ERROR, e.g. 404 or 500; 200 gives
     * SUCCESS and 206 gives PART_SUCCESS.
     */
    public final static BOS_RESP_CODE parse(int httpCode) {

        for (BOS_RESP_CODE type : BOS_RESP_CODE.values()) {
            if (type.getCode() == httpCode) {
                return type;
            }
        }
        // 返回通用的错误
        return ERROR;
    }
    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

}
