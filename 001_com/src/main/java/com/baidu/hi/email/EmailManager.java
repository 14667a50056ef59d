package com.baidu.hi.email;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.models.CalendarData;
import com.baidu.hi.email.notify.EmailNotifier;
import com.baidu.hi.email.store.EmailAccountManager;
import com.baidu.hi.email.store.EmailItem;
import com.baidu.hi.email.store.ExchangeSyncTask;
import com.baidu.hi.email.store.FetchFolderListTask;
import com.baidu.hi.email.store.FolderEntity;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.email.store.MailExecutor;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.lang.ref.WeakReference;

public class EmailManager {

    public interface FolderListCallback {

        void onFolderListUpdate(String folderList);

        void onError(int errorCode, String errorMsg);
    }

    private WeakReference<Activity> activityRef;

    EmailManager() {
    }

    /**
     * The screen that asked for mail last; held weakly, so a closed screen is not kept.
     */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /** The attachment a mail screen hands to EmailAttachmentActivity, which reads it back here. */
    private HiEmailAttachment currentAttachment;

    /** Set by the mail/calendar password verify screens once the stored credentials are accepted. */
    private volatile boolean authVerified;

    public void setCurrentAttachment(HiEmailAttachment attachment) {
        currentAttachment = attachment;
    }

    public HiEmailAttachment getCurrentAttachment() {
        return currentAttachment;
    }

    public boolean isAuthVerified() {
        return authVerified;
    }

    public void setAuthVerified(boolean verified) {
        authVerified = verified;
    }

    private static class SingletonHolder {
        static final EmailManager instance = new EmailManager();
    }

    public static EmailManager getInstance() {
        return SingletonHolder.instance;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void fetchFolderList(String email, String token,
                                final FolderListCallback callback) {
        // Errors go straight to the caller's callback; progress is ignored, so the callback only
        // ever sees a final list or an error.
        FetchFolderListTask task = new FetchFolderListTask(new ExchangeSyncTask.ResultListener() {
            @Override
            public void onError(int errorCode, String msg) {
                callback.onError(errorCode, msg);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(EmailItem item) {
                // The cast assumes this task only ever delivers FolderEntity results; any other
                // EmailItem type would throw ClassCastException here.
                FolderEntity fe = (FolderEntity) item;
                callback.onFolderListUpdate(fe.getKey());
            }
        });
        task.setCredentials(email, token);
        // Proxy settings must be applied before submit, because the task may start running on the
        // executor as soon as it is queued.
        setProxyInfo(task);
        MailExecutor.getInstance().addTask(task);
    }

    private void setProxyInfo(ExchangeSyncTask task) {
        task.setUseProxy(true);
        // Assumes a current account exists; with no account this line throws NullPointerException
        // before the task is submitted.
        task.setSessionCookie(AccountManager.getInstance().getCurrentAccount().getBduss());
        // The signature is computed for the EWS endpoint URL, so it has to be regenerated if that
        // URL changes.
        task.setHiSign(HiSignUtil.buildHiSign("https://email.example/EWS/exchange.asmx"));
        task.setProxy("ep.example", 443);
    }

    @SuppressLint("NewApi")
    public void startEngine(Context ctx) {
        // prepare and open are separate steps; initialize supplies the database key that open
        // needs.
        EmailAccountManager.getInstance().prepare(ctx);
    }

    public void initialize(Context ctx, String dbKey) {
        EmailAccountManager.getInstance().init(ctx, dbKey);
    }

    /**
     * Empties the stored mail: the mail tables and the mail files on disk.
     */
    public void clearLocalData(Context ctx) {
        EmailAccountManager.getInstance().resetAll(ctx);
    }

    /**
     * Makes the mail engine ready for a screen that shows mail; the same as startEngine.
     */
    public void init(Context ctx) {
        startEngine(ctx);
    }

    /**
     * Shows the time an invitation from mail covers, in the phone's calendar.
     */
    public void showCalendarDetail(Activity activity, CalendarData calendarData) {
        if (calendarData == null) {
            return;
        }
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/time"),
                calendarData.getStartTime());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the page that saves a mail account over activity, which then gets the mail results;
     * the account type comes back as the request code of that page's result.
     */
    public void openAccount(Activity activity, int accountType) {
        setActivity(activity);
        EmailNotifier.getInstance().gotoAuthedPage(activity, accountType);
    }

    /**
     * Opens the mail page at url again, as a new page, once its folders were changed.
     */
    public void openFolder(Activity activity, String url) {
        Intent intent = new Intent(activity, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("is_root", true);
        activity.startActivity(intent);
    }
}
