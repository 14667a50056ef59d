/*
 * An immutable pair of a code and a data string. isSuccess tests only for code 0, so any other
 * code is a failure, such as the -1 MailService uses for an empty folder list.
 */
package com.baidu.hi.email.models;

/**
 * Outcome of a mail request: on success the data the server sent, else the error code and
 * message.
 */
public class MailResult {

    public static final int CODE_SUCCESS = 0;

    private final int code;
    private final String data;

    public MailResult(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
