/*
 * Single callback for the moment the page engine can make views.
 */
package com.baidu.browser.sailor.webkit.loader;

/**
 * Told when the page engine is ready for page views to be made.
 */
public interface IWebkitLoaderListener {

    void onWebkitReady();
}
