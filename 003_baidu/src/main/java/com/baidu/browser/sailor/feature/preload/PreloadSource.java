/*
 * Supplies the URL that PreloadFeature.preloadWithSource passes on as the source URL.
 */
package com.baidu.browser.sailor.feature.preload;

public interface PreloadSource {

    String getUrl();
}
