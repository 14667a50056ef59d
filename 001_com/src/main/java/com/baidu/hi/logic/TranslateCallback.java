/*
 * Receives a translation outcome: an error code, or text for one indexed piece.
 */
package com.baidu.hi.logic;

interface TranslateCallback {
    void onError(int code, Exception exception);

    void onTranslated(int type, int index, String dst);
}
