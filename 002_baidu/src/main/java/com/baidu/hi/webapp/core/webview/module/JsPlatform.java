package com.baidu.hi.webapp.core.webview.module;

/**
 * The names under which one platform's bridge modules (appnative, service, device) are exposed to
 * pages: each platform's interface holds its module names as constants.
 */
public interface JsPlatform {
}
