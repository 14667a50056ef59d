/*
 * Runnable that looks up a friend by the bdid in the web page entity and opens the FriendData
 * screen for them. A missing friend gets a long toast instead.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.hi.activities.FriendData;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.webapp.core.webview.presenters.HiEntityFastJson;

class ServiceHiModuleOpenFriendData implements Runnable {
    private final Activity activity;
    private final HiEntityFastJson entity;

    ServiceHiModuleOpenFriendData(ServiceHiModule module, Activity activity, HiEntityFastJson entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void run() {
        // Nothing runs when the activity is null or finishing, so no toast or launch targets a
        // closing screen.
        if (activity != null && !activity.isFinishing()) {
            final FriendInfo friend = ContactManager.getInstance().findFriendByBdid(entity.getBdid());
            if (friend == null) {
                Toast.makeText(activity , R.string.find_friend_fail, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, FriendData.class);
            // info_type 1 with im_id is the same extra pair the action-based opener sends for
            // action 1. Both paths land on the same friend page.
            intent.putExtra("info_type", 1);
            intent.putExtra("im_id", friend.imId);
            activity.startActivity(intent);
        }
    }
}
