/*
 * Runnable that looks up one user id and opens a screen for that user on the given activity. If
 * the record is the signed-in account, it opens the self-data page. Otherwise the action code
 * picks a chat or the friend-data page. If no record is found, it shows a toast.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.content.Intent;

import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.utils.ToastUtil;

class ServiceHiModuleOpenByAction implements Runnable {
    private final String userId;
    private final Activity activity;
    private final int action;

    ServiceHiModuleOpenByAction (ServiceHiModule module, String userId, Activity activity, int action) {
        this.userId = userId;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        // The id is looked up through EappContactLogic. A null result skips every launch and only
        // shows the find-friend failure toast.
        final FriendInfo friend = EappContactLogic.getInstance().getEmployeeByUserId(userId);
        if (friend != null) {
            // the user's own profile opens the self data page regardless of the action
            if (friend.getImid() == AccountManager2.getInstance().getSelfImid()) {
                Intent intent = new Intent(activity, SelfData.class);
                intent.putExtra("info_type", 0);
                activity.startActivity(intent);
                return;
            }
            // Action 0 launches Chat keyed by the friend's imId. Action 1 opens FriendData with
            // info_type 1 and the imId. Any other value opens nothing: for example, action 2 falls
            // to default and returns silently.
            switch (action) {
                case 0:
                    ActivityLauncher.launch(activity, Chat.class, "chatUserImid", friend.imId);
                    return;
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(activity, FriendData.class);
                    intent.putExtra("info_type", 1);
                    intent.putExtra("im_id", friend.imId);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        } else {
            ToastUtil.showToast(R.string.find_friend_fail);
        }
    }
}
