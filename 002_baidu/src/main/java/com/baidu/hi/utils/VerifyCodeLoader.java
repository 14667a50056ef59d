/*
 * Downloads a verification-code image into one fixed file through a lazily created single loader.
 * downloadVerifyCode removes any earlier copy, then passes the URL, folder and file name to
 * HttpClientMgr. It reports the outcome through a UI event and through its return value.
 */
package com.baidu.hi.utils;

import com.baidu.hi.common.Constant;
import com.baidu.hi.http.DownloadListener2;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;

import java.io.File;
import java.net.Proxy;

/**
 * 下载验证码图片
 * 
 */
public class VerifyCodeLoader {

    private static volatile VerifyCodeLoader instance;

    private VerifyCodeLoader() {}

    /**
     * Uses double-checked locking; because instance is volatile, a thread that sees it non-null
     * also sees the finished object.
     */
    public static VerifyCodeLoader getInstance() {
        if (instance == null) {
            synchronized (VerifyCodeLoader.class) {
                if (instance == null) {
                    instance = new VerifyCodeLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 下载验证码到指定路径
     * 
     * @param imageUrl
     * 
     * @return 是否下载成功
     */
    public boolean downloadVerifyCode(final String imageUrl, final boolean alreadyCompleteUrl) {
        final boolean[] result = new boolean[] { false };

        String fullUrl = imageUrl;
        // A relative imageUrl gets VERIFY_CODE_BASE_URL in front of it, while a complete one is
        // used as is.
        if (!alreadyCompleteUrl) {
            fullUrl = Constant.VERIFY_CODE_BASE_URL + imageUrl;
        }

        String icodeFilePath = "/data/data/com.baidu.hi/v_code.jpg";

        // Splitting at the last slash gives dirPath "/data/data/com.baidu.hi/" with its trailing
        // slash kept, and fileName "v_code.jpg".
        int slashIdx = icodeFilePath.lastIndexOf('/');
        String dirPath = icodeFilePath.substring(0, slashIdx + 1);
        String fileName = icodeFilePath.substring(slashIdx + 1);

        File file = new File(icodeFilePath);
        if (file.exists()) {
            // If the old image can't be removed, no download starts and false is returned.
            if (!file.delete()) {
                return false;
            }
        }

        HttpClientMgr.getInstance().download(fullUrl, dirPath, fileName, null,
                new DownloadListener2() {

                    @Override
                    public void setProxy(Proxy proxy) {

                    }

                    @Override
                    public void onSuccess(int statusCode, HttpHeader[] headers, String response) {
                        result[0] = true;
                        // The event carries imageUrl as passed in, not the prefixed fullUrl.
                        UIEvent.getInstance().sendEventWithData(18, imageUrl);
                    }

                    @Override
                    public void onFailure(int statusCode, HttpHeader[] headers, String response) {
                        UIEvent.getInstance().sendEvent(23);
                    }

                    @Override
                    public void onProgress(long total, long current) {
                    }

                    @Override
                    public void onRedirect(String message) {

                    }

                });
        // Returns what result[0] holds when download returns. It is true only if onSuccess ran
        // before then, because onFailure leaves it false.
        return result[0];
    }
}
