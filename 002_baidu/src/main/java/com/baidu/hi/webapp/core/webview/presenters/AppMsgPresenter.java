/*
 * Extends WebChromePresenter with what bridge modules need from an app page's screen. That covers
 * an optional listener for routed app-message answers, the device's network type code and the
 * upload file taken from a chooser's result.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.content.Intent;
import android.net.Uri;

import com.baidu.hi.HiApplication;
import com.baidu.hi.utils.NetworkUtil;

/**
 * The page-event presenter of the app pages: {@link WebChromePresenter}'s handling of the page's
 * events for a {@link WebViewPresenter} screen, with the listeners the pages' bridge modules give
 * the screen (network changes, answers to routed app messages).
 */
public class AppMsgPresenter extends WebChromePresenter {

    /**
     * Told the network type code when the device's connection changes.
     */
    public interface ConnectionListener {
        void onSuccess(int networkType);
    }

    /**
     * Told the answer to an app message the page routed to its app's server.
     */
    public interface AppMsgRouteListener {
        void onSuccess(String response);
    }

    /**
     * Null when built with the one-argument constructor; getAppMsgRouteListener then returns null.
     */
    private final AppMsgRouteListener routeListener;

    public AppMsgPresenter(WebViewPresenter presenter) {
        this(presenter, null);
    }

    public AppMsgPresenter(WebViewPresenter presenter, AppMsgRouteListener routeListener) {
        super(presenter);
        this.routeListener = routeListener;
    }

    public AppMsgRouteListener getAppMsgRouteListener() {
        return routeListener;
    }

    /**
     * @return the code of the device's current network type
     */
    public int getNetworkType() {
        // Read afresh on each call from the application context, so it reflects the connection at
        // the time of the call.
        return NetworkUtil.getNetworkTypeCode(HiApplication.context);
    }

    /**
     * @return the file the user chose or took for the page's upload, from the chooser's result
     */
    public Uri getUploadUri(int requestCode, Intent data) {
        // Delegates to WebChromePresenter's getResultUri with the same request code and data.
        return getResultUri(requestCode, data);
    }
}
