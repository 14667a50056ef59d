/*
 * A single-method callback; both arguments are plain strings, so any structured result has to
 * arrive encoded as text.
 */
package com.baidu.hi.email.ui;

/**
 * Callback a mail screen registers for results of named mail store calls: functionName names the
 * call and result carries its answer as text.
 */
public interface MailCallback {

    void onResult(String functionName, String result);
}
