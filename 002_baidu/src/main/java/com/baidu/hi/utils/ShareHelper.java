/*
 * Routes a page share one of two ways: as a link message inside the app, or as plain text through
 * the system share sheet. The message-taking share first fills in or builds a ShareMessage. It
 * then passes that message to SelectCallbackManager, or flattens it to title and link text for the
 * text-taking share. The class holds no state.
 */
package com.baidu.hi.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.share.ContentType;

/**
 * Shares what a web page shows. Forwarding (menu type 0) sends the page as a link message to the
 * contacts or groups the user picks; the other targets of the share menu go through the phone's
 * share sheet with the page's title and address.
 */
public final class ShareHelper {

    /** The share menu's "forward to a contact or group". */
    public static final int TYPE_FORWARD = 0;

    private static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Shares the page: the page's own share message when it gave one, else a link message built
     * from the page's title (defaultTitle when it has none), its content text and its address.
     *
     * @param handler hears how the forwarding went (the select screen's result codes)
     */
    public void share(Context context, ShareMessage shareMessage, long publicAccountId, String defaultTitle,
            Handler handler, String currentTitle, String content, String url, int type) {
        ShareMessage message = shareMessage;
        if (message == null) {
            message = new ShareMessage();
            message.setSourceName("android");
            message.setTitle(TextUtils.isEmpty(currentTitle) ? defaultTitle : currentTitle);
            message.setDigest(content == null ? "" : content);
            message.setContentUrl(url == null ? "" : url);
            message.setLinkUrl(url == null ? "" : url);
            message.setContentType(ContentType.WEB);
        }
        // The account id is added only when one was given (-1 means none) and the message has no
        // pub id, so a pub id the page supplied is never overwritten.
        if (publicAccountId != -1L && TextUtils.isEmpty(message.getPubId())) {
            message.setPubId(String.valueOf(publicAccountId));
        }
        // A forward from any other kind of context falls through to the share sheet below, so type
        // 0 alone does not make it a forward.
        if (type == TYPE_FORWARD && context instanceof SelectActivity) {
            SelectCallbackManager.getInstance().shareWebMessage((SelectActivity) context, message, handler, null,
                    false);
            return;
        }
        String link = TextUtils.isEmpty(message.getContentUrl()) ? message.getLinkUrl() : message.getContentUrl();
        String title = message.getTitle();
        share(context, TextUtils.isEmpty(link) ? title : (TextUtils.isEmpty(title) ? link : title + "\n" + link));
    }

    /**
     * Shares a text (a selection of the page) through the phone's share sheet.
     */
    public void share(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task, or Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("ShareHelper", "no app to share with", e);
        }
    }
}
