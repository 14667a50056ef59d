/*
 * Extends DownloadListener2 with a Response acceptance check and a finish callback.
 */
package com.baidu.hi.http;

import okhttp3.Response;

public interface DownloadListener3 extends DownloadListener2 {


    boolean accept(Response response);

    void onFinish();


}
