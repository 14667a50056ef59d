/*
 * Declares the operations a web-app view hands to its presenter. Some react to page events (page
 * started or finished, auth changes, progress), some resolve URLs and offline paths, and some
 * forward user actions such as tasks, meetings, chat and sharing together with the Android Context
 * they need.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.hi.webapp.core.webview.HiWebView;

public interface WebAppPresenter {
    void createTask(Context context, String cardId, TaskJsonEntityFastJson task);

    void enterMeeting(Context context, long cid, long topicId);

    void openChat(Context context, long corpId, long imId, long cid, String domains);

    void dismissPopup(Context context);

    void hideLoadingProgress();

    void onAuthedStateChanged();

    void onPageFinished(HiWebView view, String url);

    void onPageStarted(HiWebView view, String url, Bitmap favicon);

    /**
     * In WebAppPresenterImpl, an empty string is returned for any input that cannot be resolved,
     * never null.
     */
    String resolveUrl(String basePath, String path, String root);

    String getOfflinePath(String url);

    /**
     * Reports whether the account was saved; the implementation returns false if there is no
     * interactor.
     */
    boolean saveAccount(String baiduId, String name);

    String getLoginInfo(Context context, String baiduId, String name);

    void showShareDialog(Context context, String title, String content);
}
