/*
 * Interface that an app page's screen implements. It covers page-load notifications, link
 * resolving, account saving, meeting and calendar-task actions, text decryption and face
 * detection. Only the declarations are here, so each method's behaviour depends on the
 * implementing screen.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.hi.webapp.core.webview.HiWebView;

/**
 * What an app page's screen (HiAppActivity) hands on: the loading indicator as pages load,
 * links the page opens, the meetings, calendar tasks, face detection and decryption the page
 * asks for.
 */
public interface HiAppPresenter {

    void onPageStarted(HiWebView view, String url, Bitmap favicon);

    void onPageFinished(HiWebView view, String url);

    /**
     * Hides the loading indicator, after whatever the page's load scheduled.
     */
    void hideLoadingProgress();

    void onAuthedStateChanged();

    /**
     * Returns true only when the account was stored.
     */
    boolean saveAccount(String account, String password);

    /**
     * The absolute address of a link of the page at baseUrl; an empty string when it cannot be
     * resolved.
     */
    String resolveUrl(String baseUrl, String url, String offlineRootPath);

    /**
     * Returns the folder list as a string for the given url and id.
     */
    String getEmailFolderList(Context context, String url, String id);

    void createMeeting(Context context);

    /**
     * Of the two createTopicMeeting overloads, this one takes only the topic and meeting ids; the
     * next also takes a group id and a box id.
     */
    void createTopicMeeting(Context context, long topicId, long confId);

    void createTopicMeeting(Context context, long topicId, long groupId, long confId, String boxId);

    /**
     * Puts the page's task into the phone's calendar (again, when it changed).
     */
    void saveTask(Context context, String appKey, TaskJsonEntityFastJson task);

    /**
     * Counterpart of saveTask, naming the task by its id under the same appKey.
     */
    void removeTask(Context context, String appKey, String taskId);

    String decryptText(String text);

    void startFaceDetect(Activity activity, String taskId);
}
