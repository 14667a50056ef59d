/*
 * Passes event data from outside a page on to the page's listener as one string.
 */
package com.baidu.hi.webapp.core.webview.presenters;

/**
 * A page that can be told of an event from outside it (the tap on a notification it posted):
 * the event's data goes to the page's listener.
 */
public interface WebEventPresenter {

    void notifyListener(String data);
}
