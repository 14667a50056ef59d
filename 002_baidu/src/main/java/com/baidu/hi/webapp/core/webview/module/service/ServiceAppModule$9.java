/*
 * Looks up the employee for one user id. If one is found, it posts $9$1 to the given view, so the
 * name, department and icon widgets are filled on that view's UI thread.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.entity.FriendInfo;

class ServiceAppModule$9 implements Runnable {
    final ServiceAppModule owner;
    final TextView depamentTxt;
    final ImageView imageView;
    final String userid;
    final TextView usernameTxt;
    final View view;

    ServiceAppModule$9(final ServiceAppModule owner, final String userid, final View view, final TextView usernameTxt, final TextView depamentTxt, final ImageView imageView) {
        this.owner = owner;
        this.userid = userid;
        this.view = view;
        this.usernameTxt = usernameTxt;
        this.depamentTxt = depamentTxt;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        final FriendInfo friends = EappContactLogic.getInstance().getEmployeeByUserId(this.userid);
        // An unknown user id leaves the widgets untouched: nothing is posted and no error is
        // reported.
        if (friends != null) {
            this.view.post(new ServiceAppModule$9$1(this, friends));
        }
    }
}
