/*
 * Handles a click on an email-notification chat message. The message body is parsed as JSON into
 * an EmailMsgNotify. Through the shared EmailNotifier instance, the handler then either requests
 * an account-setup dialog or opens the notification detail.
 */
package com.baidu.hi.common.chat.click;

import android.content.Context;
import android.view.View;

import com.baidu.hi.common.chat.listitem.ChatItem;
import com.baidu.hi.email.models.EmailMsgNotify;
import com.baidu.hi.email.notify.EmailNotifier;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class EmailNotifyClick extends ChatClickListener {
    EmailNotifyClick(Context context, ChatItem listItem) {
        super(context, listItem);
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(
                "PublicEmailOnClick",
                "NotifyMail::Click Email Msg. ");

        // Stays null when the body is not valid JSON, so after the log line the rest of the click
        // does nothing.
        EmailMsgNotify msg = null;
        try {
            JSONObject dataJson = new JSONObject(chatInformation.getMsgBody());
            msg = EmailMsgNotify.fromJson(dataJson);
        } catch (JSONException ex) {
            LogUtil.d(
                    "PublicEmailOnClick",
                    "NotifyMail::Click email msg has json exception. ");
            ex.printStackTrace();
        }

        if (msg != null) {
            LogUtil.d(
                    "PublicEmailOnClick",
                    "NotifyMail::Open mail detail info");

            // When account setup is needed, the parsed notification is stored on the notifier
            // before dialog 12 is shown; both steps are skipped if the list view or its UI
            // controller is missing. Otherwise the detail opens only when isEmailCoreReady()
            // returns false, and in every other case nothing happens.
            if (EmailNotifier.getInstance().needsAccountSetup()) {
                if (listItem.getChatListView() != null && listItem.getChatListView().getUiController() != null) {
                    EmailNotifier.getInstance().setNotify(msg);
                    listItem.getChatListView().getUiController().showDialog(12);
                    LogUtil.d(
                            "PublicEmailOnClick",
                            "NotifyMail::Need Authed Before open mail detail. ");
                }
            } else if (!EmailNotifier.getInstance().isEmailCoreReady()) {
                EmailNotifier.getInstance().openNotifyDetail(context, msg);
            }
        }
    }
}
