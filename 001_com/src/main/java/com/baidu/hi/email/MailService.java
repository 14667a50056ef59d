/*
 * Wraps EmailManager's folder-list request for callers that want a single MailResult. Success
 * carries the list string, an empty list becomes code -1 with no data, and an error carries
 * EmailManager's code and message. The instance is built eagerly when the class loads.
 */
package com.baidu.hi.email;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.hi.email.models.MailResult;
import com.baidu.hi.email.notify.EmailNotifier;

/**
 * Mail requests for the web pages, told as one MailResult each. Folder lists come from
 * EmailManager; an error with code 2 (the account is not authorised) also opens the authorisation
 * page over the activity given to EmailManager.setActivity, with request code 11.
 */
public class MailService {

    /**
     * The code EmailManager reports for an unauthorised account; only this code opens the
     * authorisation page.
     */
    private static final int ERROR_UNAUTHORIZED = 2;
    private static final int REQUEST_AUTH = 11;

    private static final MailService INSTANCE = new MailService();

    public static MailService getInstance() {
        return INSTANCE;
    }

    public void getFolderList(String email, String password, final EmailFolderListInterface listener) {
        EmailManager.getInstance().fetchFolderList(email, password, new EmailManager.FolderListCallback() {
            @Override
            public void onFolderListUpdate(String folderList) {
                // An empty list counts as a failure.
                if (TextUtils.isEmpty(folderList)) {
                    listener.onFolderList(new MailResult(-1, null));
                } else {
                    listener.onFolderList(new MailResult(MailResult.CODE_SUCCESS, folderList));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The listener hears the error before the authorisation page opens. The page is
                // skipped when EmailManager holds no activity.
                listener.onFolderList(new MailResult(errorCode, errorMsg));
                Activity activity = EmailManager.getInstance().getActivity();
                if (errorCode == ERROR_UNAUTHORIZED && activity != null) {
                    EmailNotifier.getInstance().gotoAuthedPage(activity, REQUEST_AUTH);
                }
            }
        });
    }
}
