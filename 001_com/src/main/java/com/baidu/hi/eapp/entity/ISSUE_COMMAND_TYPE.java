/*
 * Maps issued command kinds to an int code and a lowercase name and looks them up by either one.
 * Any value it does not know becomes UNKNOWN.
 */
package com.baidu.hi.eapp.entity;

public enum  ISSUE_COMMAND_TYPE {
    UNKNOWN(0, "unknown"),
    UPLOAD_LOG(1, "upload_log"),
    SET_LOG_LEVEL(2, "set_log_level");

    private final int code;
    private final String name;

    ISSUE_COMMAND_TYPE(final int code, final String name) {
        this.code = code;
        this.name = name;
    }

    private int getCode() {
        return code;
    }

    private String getName() {
        return name;
    }

    /**
     * Scans all constants in order: 2 gives SET_LOG_LEVEL, while 7 or -1 give UNKNOWN.
     */
    public static ISSUE_COMMAND_TYPE parse(final int code) {
        for (ISSUE_COMMAND_TYPE i : values()) {
            if (i.getCode() == code) {
                return i;
            }
        }
        return UNKNOWN;
    }

    /**
     * Matching is exact and case-sensitive, so "UPLOAD_LOG" or null give UNKNOWN and only
     * "upload_log" gives UPLOAD_LOG.
     */
    public static ISSUE_COMMAND_TYPE parse(final String name) {
        for (ISSUE_COMMAND_TYPE i : values()) {
            if (i.getName().equals(name)) {
                return i;
            }
        }
        return UNKNOWN;
    }
}
