/*
 * Result codes a background job, such as a mail attachment task, reports when it ends: 0 for
 * success, -1 for an unexplained failure and small positive numbers for known causes.
 */
package com.baidu.hi.common;

/**
 * 通用错误码：邮件附件等后台任务结束时报告的结果.
 */
public final class CommonConstant {
    /** Finished without error. */
    public static final int ERROR_NONE = 0;
    /** Failed for a reason not told apart. */
    public static final int ERROR_UNKNOWN = -1;
    /** The mail account's user name or password is missing or wrong. */
    public static final int ERROR_USERPWD_MISS = 1;
    /** The mail server could not be reached. */
    public static final int ERROR_EWSLINK_ERROR = 2;
    /** The server refused the operation. */
    public static final int ERROR_FUNC_ERROR = 3;

    private CommonConstant() {
    }
}
