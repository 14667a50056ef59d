package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.http.HttpHeader;

/**
 * Receives load outcomes; the onSuccess code is the HTTP status, -1, or 0 for a cancel.
 */
public interface ResultListener {

    void onSuccess(int code,HttpHeader[] headers, String result);

    void onFailure(int statusCode, HttpHeader[] headers, String error);
}
