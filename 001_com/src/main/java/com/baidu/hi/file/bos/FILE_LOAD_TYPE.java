/*
 * Direction of a file transfer, with a stable integer code. parse maps a stored code back to its
 * constant and gives UNKNOWN for anything but 1 or 2.
 */
package com.baidu.hi.file.bos;

/**
 * 文件加载类型（下载或上传）
 *
 */
public enum FILE_LOAD_TYPE {

    UNKNOWN(0),
    DOWNLOAD(1),
    UPLOAD(2);

    final int code;

    FILE_LOAD_TYPE(int code) {
        this.code = code;
    }

    public final static FILE_LOAD_TYPE parse(int code) {
        for (FILE_LOAD_TYPE type : FILE_LOAD_TYPE.values()) {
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
