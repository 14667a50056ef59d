/*
 * Runnable that opens a chat with the friend whose bdid the web page entity carries, or shows a
 * long toast when no such friend exists.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.hi.activities.Chat;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.webapp.core.webview.presenters.HiEntityFastJson;

class ServiceHiModuleOpenChat implements Runnable {
    private final Activity activity;
    private final HiEntityFastJson entity;

    ServiceHiModuleOpenChat(ServiceHiModule module, Activity activity, HiEntityFastJson entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void run() {
        // A null or finishing activity skips all work, so a page that is going away gets neither a
        // toast nor a new screen.
        if (activity != null && !activity.isFinishing()) {
            final FriendInfo friend = ContactManager.getInstance().findFriendByBdid(entity.getBdid());
            if (friend == null) {
                Toast.makeText(activity , R.string.find_friend_fail, Toast.LENGTH_LONG).show();
                return;
            }
            // The chat is keyed by the friend's imId, not by the bdid used for the lookup.
            ActivityLauncher.launch(activity, Chat.class, "chatUserImid", friend.imId);
        }
    }
}
