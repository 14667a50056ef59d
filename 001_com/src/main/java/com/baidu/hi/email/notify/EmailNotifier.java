/*
 * Opens mail screens on behalf of notifications and the mail module. A mail notice or calendar
 * event is first checked for its needed fields. The mail core is then set up through EmailManager
 * with the common database key. EmailViewActivity is started with a bundle holding the current
 * account's mail address and password plus an operation code: 1 for a message, 2 for a calendar
 * event. Other entry points start the account-saving web page or the corporate sign-in for a
 * result, open any web URL, or keep the last notice and attachment handed in for later readers.
 */
package com.baidu.hi.email.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.R;
import com.baidu.hi.email.models.EmailDetailInfo;
import com.baidu.hi.email.models.EmailMsgNotify;
import com.baidu.hi.email.store.HiEmailAttachment;
import com.baidu.hi.email.ui.EmailViewActivity;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.CipherDbKeyLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

public class EmailNotifier {
    static final String TAG = EmailNotifier.class.getSimpleName();

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile EmailNotifier instance = null;

    private EmailMsgNotify notify;

    private HiEmailAttachment attachment;

    /**
     * Operation 2 marks a calendar event. Unlike launchEmailView, the dates go in as long values
     * rather than strings. A null context starts nothing.
     */
    private void launchEventEmailView(Context context, String user, String passwrod, String calendarId, String from,
                                      String subject, long dateReceived, long startTime, long endTime, long lastUpdateTime) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("operation", 2);
        bundle.putString("User", user);
        bundle.putString("Passwrod", passwrod);

        bundle.putString("calendarId", calendarId);
        bundle.putString("from", from);
        bundle.putString("subject", subject);
        bundle.putLong("dateReceived", dateReceived);
        bundle.putLong("startTime", startTime);
        bundle.putLong("endTime", endTime);
        bundle.putLong("lastUpdateTime", lastUpdateTime);
        Intent intent = new Intent();
        intent.setClass(context, EmailViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Operation 1 marks a single message, located by folderId and messageId; the received date
     * stays the notice's own string.
     */
    private void launchEmailView(Context context, String user, String passwrod, String folderId, String from,
                                 String subject, String dateReceived, String messageId) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("operation", 1);
        bundle.putString("User", user);
        bundle.putString("Passwrod", passwrod);

        bundle.putString("folderId", folderId);
        bundle.putString("from", from);
        bundle.putString("subject", subject);
        bundle.putString("dateReceived", dateReceived);
        bundle.putString("messageId", messageId);
        Intent intent = new Intent();
        intent.setClass(context, EmailViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * from each building one.
     */
    public static EmailNotifier getInstance() {
        if (instance == null) {
            synchronized (EmailNotifier.class) {
                if (instance == null) {
                    instance = new EmailNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Logged in means a current account exists and reports itself authed.
     */
    private boolean isLoggedIn() {
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account != null && account.isAuthed()) {
            return true;
        }
        return false;
    }

    /**
     * False only when an account exists and lacks a mail address or password; with no current
     * account it returns true.
     */
    private boolean hasAccountCredentials() {
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account != null && (TextUtils.isEmpty(account.getEmailAccount()) || TextUtils.isEmpty(account.getEmailPassword()))) {
            return false;
        }
        return true;
    }

    public void openNotifyDetail(Context context, EmailMsgNotify notify) {
        LogUtil.d(TAG, "NotifyMail::openEmailDetail: " + (notify != null ? notify : ""));
        String messageId = notify.getMessageId();
        String dateReceived = notify.getDateSent();
        String from = notify.getSenderName();
        String subject = notify.getSubject();
        String folderId = notify.getFolderId();
        // The subject may be empty, but the id, date, sender and folder are all needed. If any is
        // missing, a loading-failure text is posted as UI event 131077 and nothing opens.
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(dateReceived)
                || TextUtils.isEmpty(from) || TextUtils.isEmpty(folderId)) {
            LogUtil.e(TAG, "NotifyMail::openEmailDetail EmailMsgNotify some info are missing.");
            UIEvent.getInstance().sendString(131077, context.getString(R.string.loading_fail));
            return;
        }
        UserAccount acc = AccountManager.getInstance().getCurrentAccount();
        // With no current account the call ends silently, without the failure event.
        if (acc != null) {
            LogUtil.d(TAG, "NotifyMail::openEmailDetail acc:" + acc.getEmailAccount());
            ensureCoreInitialized(context);
            launchEmailView(context, acc.getEmailAccount(), acc.getEmailPassword(), folderId, from, subject,
                    dateReceived, messageId);
        }

    }

    public void openEventDetail(Context context, EmailDetailInfo detailInfo) {
        LogUtil.d(TAG, "NotifyMail::openEmailDetail: " + (detailInfo != null ? detailInfo : ""));
        String calendarId = detailInfo.getId();
        long datereceived = detailInfo.getDateReceived();
        String from = detailInfo.getFromName();
        String subject = detailInfo.getSubject();
        // A received date of 0 counts as missing, as do an empty id or sender name; the subject is
        // optional.
        if (TextUtils.isEmpty(calendarId) || (long) 0 == datereceived
                || TextUtils.isEmpty(from)) {
            LogUtil.e(TAG, "NotifyMail::openEmailDetail EmailMsgNotify some info are missing.");
            UIEvent.getInstance().sendString(131077, context.getString(R.string.loading_fail));
            return;
        }
        UserAccount acc = AccountManager.getInstance().getCurrentAccount();
        if (acc != null) {
            LogUtil.d(TAG, "NotifyMail::openEmailDetail acc:" + acc.getEmailAccount());
            ensureCoreInitialized(context);
            launchEventEmailView(context, acc.getEmailAccount(), acc.getEmailPassword(), calendarId, from, subject, datereceived,
                    detailInfo.getStartTime(), detailInfo.getEndTime(), detailInfo.getLastUpdateTime());
        }
    }

    public void setNotify(EmailMsgNotify notify) {
        this.notify = notify;
    }

    public void setAttachment(HiEmailAttachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Initializes on the application context, so the mail core holds no screen.
     */
    public void ensureCoreInitialized(Context context) {
        LogUtil.d(TAG, "NotifyMail::initEmailCore");
        if (!isEmailCoreReady()) {
            String dbKey = CipherDbKeyLogic.getCommonDbKey();
            EmailManager.getInstance().initialize(context.getApplicationContext(), dbKey);
        }
    }

    /**
     * The request code comes back with the result of whichever screen opens: the account-saving
     * web page when the user is logged in, otherwise the corporate sign-in.
     */
    public void gotoAuthedPage(Activity activity, int requestCode) {
        LogUtil.d(TAG, "NotifyMail::gotoAuthed: " + requestCode);
        if (isLoggedIn()) {
            Intent intent = new Intent(activity, HiAppActivity_.class);
            intent.putExtra("hi_app_url", "https://corpass.example/msgroam/saveAccount.html");
            intent.putExtra("hiAppKey", "-1");
            intent.putExtra("is_root", true);
            intent.putExtra("title", activity.getString(R.string.mail_login_title));
            intent.putExtra("type", 0);
            intent.putExtra("show_menu", false);
            activity.startActivityForResult(intent, requestCode);
        } else {
            CorpLogic.getInstance().gotoAuthForResult(activity, requestCode);
        }
    }

    /**
     * Opens url as a root page of the in-app web view, with the same type value as the account
     * page.
     */
    public void openWebUrl(Context context, String url) {
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("is_root", true);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    public EmailMsgNotify getNotify() {
        return notify;
    }

    /**
     * True when the user is not logged in or the current account lacks a stored mail address or
     * password.
     */
    public boolean needsAccountSetup() {
        if (!isLoggedIn() || !hasAccountCredentials()) {
            return true;
        }
        return false;
    }

    /**
     * Always reports false, so ensureCoreInitialized runs initialize on every call.
     */
    public boolean isEmailCoreReady() {
        boolean ret = false;
        LogUtil.d(TAG, "NotifyMail::isEmailCoreReady: " + ret);
        return ret;
    }

    public HiEmailAttachment getAttachment() {
        return attachment;
    }
}
