/*
 * Carries out, for the screen of an app page, what the page and its web view ask of the native
 * side: a delayed loading indicator, resolving links against online or offline base pages,
 * calendar tasks, meetings, decryption and face detection. Load progress runs from onPageStarted
 * and onPageFinished into a main-looper handler. That handler posts show or hide messages, which
 * reach the screen only while the presenter can still be reached. A finish must follow its start
 * to cancel the two-second delay, and a finish with no start still posts a hide. The other methods
 * pass their input to shared singletons and report back through the screen.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.hi.calendar.CalendarReminder;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.hicore.session;
import com.baidu.hi.plugin.HiPluginImpl;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity;
import com.baidu.hi.webapp.utils.WebAppUtils;
import com.baidu.searchbox.plugin.api.InvokeCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The presenter of an app page's screen. A page that takes more than two seconds to load shows
 * the loading indicator until it has loaded.
 */
public class HiAppPresenterImpl implements HiAppPresenter {

    private static final String TAG = "HiAppPresenterImpl";

    /** Where the offline pages of the apps are kept. */
    private static final String WEBAPP_RESOURCE_PATH = "file:///data/data/com.baidu.hi/files/BaiduHi/common/webapp/";

    /** The owner kind of the calendar events a page's tasks put into the phone's calendar. */
    static final int CALENDAR_TYPE_WEB_APP_TASK = 3;

    /**
     * Message codes of the progress handler; any other code sent to it is ignored.
     */
    private static final int SHOW_PROGRESS = 104;

    private static final int HIDE_PROGRESS = 105;

    private final HiAppActivity view;

    /**
     * Owns the pending show and hide messages, so the progress methods can cancel a queued show.
     */
    private final Handler handler;

    public HiAppPresenterImpl(HiAppActivity view) {
        this.view = view;
        handler = new ProgressHandler(this);
    }

    /**
     * Bound to the main looper, so the screen's progress methods run on the UI thread whichever
     * thread posts. Because the presenter is held weakly, a presenter whose screen is gone can
     * still be collected while a delayed show is queued; that message then does nothing.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<HiAppPresenterImpl> presenter;

        ProgressHandler(HiAppPresenterImpl presenter) {
            super(Looper.getMainLooper());
            this.presenter = new WeakReference<HiAppPresenterImpl>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            HiAppPresenterImpl p = presenter.get();
            if (p == null) {
                return;
            }
            if (msg.what == SHOW_PROGRESS) {
                p.view.showLoadingProgress(true);
            } else if (msg.what == HIDE_PROGRESS) {
                p.view.hideLoadingProgress();
            }
        }
    }

    @Override
    public void onPageStarted(HiWebView webView, String url, Bitmap favicon) {
        // Schedules the indicator once, 2000 ms out: a second start while a show is pending, or
        // while the indicator is already up, adds nothing, so redirects do not stack messages. A
        // page that finishes within two seconds never shows it.
        if (!handler.hasMessages(SHOW_PROGRESS) && !view.isProgressShown()) {
            handler.sendEmptyMessageDelayed(SHOW_PROGRESS, 2 * 1000L);
        }
    }

    @Override
    public void onPageFinished(HiWebView webView, String url) {
        // Cancel before hiding; otherwise a queued show could fire after the hide and leave the
        // indicator up.
        handler.removeMessages(SHOW_PROGRESS);
        handler.sendEmptyMessage(HIDE_PROGRESS);
    }

    @Override
    public void hideLoadingProgress() {
        handler.removeMessages(SHOW_PROGRESS);
        handler.sendEmptyMessage(HIDE_PROGRESS);
    }

    @Override
    public void onAuthedStateChanged() {
        LogUtil.d(TAG, "onAuthedStateChanged");
    }

    @Override
    public boolean saveAccount(String account, String password) {
        LogUtil.d(TAG, "saveAccount: " + account);
        AccountManager2.getInstance().saveAccount(account, password);
        return true;
    }

    @Override
    public String resolveUrl(String baseUrl, String url, String offlineRootPath) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String lowerUrl = url.toLowerCase(Locale.US);
        if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://") || lowerUrl.startsWith("file:")) {
            return url;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            return "";
        }
        String lowerBase = baseUrl.toLowerCase(Locale.US);
        String absBaseUrl = WebAppUtils.getAbsoluteBaseUrl(baseUrl, offlineRootPath);
        if (lowerBase.startsWith("file:")) {
            String finalUrl = Digest.normalizePath(absBaseUrl + File.separator + url, true);
            if (finalUrl.toLowerCase(Locale.US).startsWith("file:")) {
                return finalUrl;
            }
            return (TextUtils.isEmpty(offlineRootPath) ? WEBAPP_RESOURCE_PATH : offlineRootPath) + finalUrl;
        }
        if (lowerBase.startsWith("http://") || lowerBase.startsWith("https://")) {
            try {
                URI baseUri = new URI(absBaseUrl);
                int query = url.indexOf('?');
                if (query != -1) {
                    return baseUri.resolve(url.substring(0, query)).toURL().toString() + url.substring(query);
                }
                return baseUri.resolve(url).toURL().toString();
            } catch (Exception e) {
                LogUtil.e(TAG, "resolveUrl: " + baseUrl + " | " + url, e);
            }
        }
        // Also reached for a base with any other scheme or none.
        return "";
    }

    @Override
    public String getEmailFolderList(Context context, String url, String id) {
        LogUtil.d(TAG, "getEmailFolderList: url " + url + " id " + id);
        return "";
    }

    /**
     * A new meeting: the member chooser of a multi-party call.
     */
    @Override
    public void createMeeting(Context context) {
        VoiceManager.getInstance().setAnotherCallsList(new ArrayList<Long>(), null, 0);
    }

    @Override
    public void createTopicMeeting(Context context, long topicId, long confId) {
        // The short form passes no group (0) and no box (null).
        createTopicMeeting(context, topicId, 0, confId, null);
    }

    /**
     * Joins the topic's running meeting (confId above 0), or else chooses members of the topic
     * for a new one.
     */
    @Override
    public void createTopicMeeting(Context context, long topicId, long groupId, long confId, String boxId) {
        if (confId > 0) {
            CallInteractor2.getInstance().joinExistedMultiConf(topicId, confId, boxId, false);
        } else {
            VoiceManager.getInstance().queryMultiConfBeforeCall(topicId, 0);
        }
    }

    @Override
    public void saveTask(Context context, String appKey, TaskJsonEntityFastJson task) {
        // Tasks without an id are dropped, since the id keys the calendar event; removeTask later
        // passes it with the same type and app key. The alarm is on only when hasalarm is exactly
        // 1.
        if (task == null || TextUtils.isEmpty(task.getTaskid())) {
            return;
        }
        CalendarReminder.getInstance().addEventWithPermission(context, CALENDAR_TYPE_WEB_APP_TASK, task.getTaskid(),
                appKey, task.getTitle(), task.getDescription(), null, task.getStarttime(), task.getEndtime(),
                task.getHasalarm() == 1, task.getAlarmminutes(), false);
    }

    @Override
    public void removeTask(Context context, String appKey, String taskId) {
        // The permission request is made through an Activity, so from any other context, or with
        // an empty id, the call does nothing.
        if (TextUtils.isEmpty(taskId) || !(context instanceof Activity)) {
            return;
        }
        CalendarReminder.getInstance().requestCalendarPermission((Activity) context, CALENDAR_TYPE_WEB_APP_TASK,
                taskId, appKey);
    }

    /**
     * Decrypts, with the message core's key, text the page received encrypted (Base64 of the
     * cipher bytes); an empty string when it cannot.
     */
    @Override
    public String decryptText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Text that is not Base64 throws IllegalArgumentException, which is caught below.
            byte[] encrypted = Base64.decode(text, Base64.NO_WRAP);
            // The output buffer is as long as the cipher bytes; the returned length tells how many
            // of them are valid.
            byte[] decrypted = new byte[encrypted.length];
            int length = session.GlobaldecryptData(encrypted, encrypted.length, decrypted.length, decrypted);
            // A length of zero or less marks failure, and one past the buffer cannot be copied, so
            // both give "".
            if (length <= 0 || length > decrypted.length) {
                return "";
            }
            return new String(decrypted, 0, length, Charset.forName("UTF-8"));
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "decryptText: not Base64", e);
            return "";
        }
    }

    /**
     * Runs the face detection plugin for the task; the faces found (or the error code) go back
     * to the screen.
     */
    @Override
    public void startFaceDetect(Activity activity, String taskId) {
        HiPluginImpl.getInstance().detectFace(activity, taskId, new InvokeCallback() {
            @Override
            public void onResult(int statusCode, String result) {
                // Status 0 counts as success and the result string is passed on as it is; any
                // other status goes to the screen as the error code.
                if (statusCode == 0) {
                    view.onDetectSuccess(result);
                } else {
                    view.onDetectFail(statusCode);
                }
            }
        });
    }
}
