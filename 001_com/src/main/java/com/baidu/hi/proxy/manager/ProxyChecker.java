/*
 * Tells whether a request's host and user agent point at the app's local proxy.
 */
package com.baidu.hi.proxy.manager;

public interface ProxyChecker {
    boolean matchesLocalProxy(String host, String userAgent);
}
