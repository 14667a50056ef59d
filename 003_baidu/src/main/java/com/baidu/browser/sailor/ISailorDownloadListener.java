package com.baidu.browser.sailor;

/**
 * Told of downloads a page starts in a {@link BdSailorWebView}.
 */
public interface ISailorDownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);

    void onDownloadFlash(String url);

    void onPlayVideo(String url);
}
