package com.baidu.hi.http;

import okhttp3.z;

public interface DownloadListener3 extends DownloadListener2 {


    /**
     * Returns whether the given response should be accepted.
     */
    boolean accept(z response);

    void onFinish();


}
