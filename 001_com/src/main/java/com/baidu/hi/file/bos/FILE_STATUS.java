/*
 * Transfer state with an integer code for storage. parse returns the constant with that code, and
 * UNKNOWN for codes outside 0 to 6, such as 7 or -1.
 */
package com.baidu.hi.file.bos;

/**
 * 文件上传或者下载的状态
 *
 */
public enum  FILE_STATUS {

    UNKNOWN(0),     //未知
    PROCESSING(1),  //正在上传或者下载
    PENDING(2),     //等待上传或者下载
    FINISHED(3),    //完成
    CANCELLED(4),   //取消
    FAILED(5),      //失败
    NOT_EXISTED(6);  //不存在

    final int code;

    FILE_STATUS(int code) {
        this.code = code;
    }

    public static FILE_STATUS parse(int code) {
        for (FILE_STATUS type : FILE_STATUS.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
