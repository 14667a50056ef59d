/*
 * A single callback method with no arguments; the loaded data is not passed through it.
 */
package com.baidu.hi.search;

/**
 * Told once the recent searches have been read and handed to the page.
 */
public interface DataLoadedCallback {
    void onLoaded();
}
