package com.baidu.hi.plugin.logcenter.log;

/**
 * Constants of the file logs.
 */
public class LogConstant {
    /** How a file log's files are uploaded: with the periodic upload, or only when asked for. */
    public enum UPLOAD_TYPE {
        NORMAL,
        PERIODIC
    }
}
