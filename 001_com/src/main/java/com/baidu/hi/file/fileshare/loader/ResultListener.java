package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.http.HttpHeader;

/**
 * Receives load outcomes; the onResult code is 0 or -1.
 */
public interface ResultListener {

    void onResult(int code,HttpHeader[] headers, String result);

    void onError(int statusCode, HttpHeader[] headers, String error);
}
