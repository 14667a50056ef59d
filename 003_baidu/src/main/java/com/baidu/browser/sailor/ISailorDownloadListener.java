/*
 * Callback interface for downloads and media a page starts. Implementers must provide
 * onDownloadStart and onDownloadFlash; onPlayVideo has an empty default and can be skipped.
 */
package com.baidu.browser.sailor;

/**
 * Told of downloads a page starts in a {@link BdSailorWebView}.
 */
public interface ISailorDownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);

    void onDownloadFlash(String url);

    /** A video the page asks to play; pages that show no video leave it unanswered. */
    default void onPlayVideo(String url) {
    }
}
