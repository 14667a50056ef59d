/*
 * Result codes of a transfer transaction, each tied to an int. Zero and positive values are
 * outcomes such as success, pause or cancel, negative values are errors, and parse turns an int
 * back into a constant.
 */
package com.baidu.hi.file.transaction;

/**
 * 定义文件传输事务过程中的结果代码。
 */
public enum TRANSACTION_CODE {
    SUCCESS(0), FAST_UPLOAD(1), ALREADY_EXIST(2), PAUSED(3), CANCELLED(4), RENAMED(5), NOT_EXISTED(6), OBJECT_EXIST(7), SHARE_EXPIRATION(8),
    ERROR(-1), TIMEOUT(-2), PREPARE_PARTS_ERROR(-3), NETWORK_ERROR(-4), LOCAL_GET_FILE_ERROR(-5), NO_SPACE(-6)
    , FILE_SIZE(-7), COMPRESSED_FILE_NOT_EXSIT(-8),
    /** 异常错误 */
    EXCEPTION_ERROR(-100), SERVER_ERROR(-101), BDUSS_ERROR(-102),
    ;

    final int code;

    private TRANSACTION_CODE(final int code) {
        this.code = code;
    }

    /**
     * 获得结果代码的数值。
     *
     * @return int
     */
    private int getCode() {
        return code;
    }

    /**
     * Linear scan over the constants, whose codes are all distinct. For example, parse(4) gives
     * CANCELLED, while an unknown value such as 99 falls through to ERROR.
     */
    public static TRANSACTION_CODE parse(final int code) {
        TRANSACTION_CODE[] values = values();
        for (TRANSACTION_CODE transCode : values) {
            if (transCode.getCode() == code) {
                return transCode;
            }
        }
        return ERROR;

    }

}
