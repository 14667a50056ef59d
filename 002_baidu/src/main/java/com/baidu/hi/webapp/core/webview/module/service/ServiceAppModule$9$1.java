/*
 * Fills a contact header view with a found employee's display name, department and head icon. It
 * runs from the view's UI queue.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.HeadIconLoader;

class ServiceAppModule$9$1 implements Runnable {
    final ServiceAppModule$9 parent;
    final FriendInfo friends;

    ServiceAppModule$9$1(final ServiceAppModule$9 parent, final FriendInfo friends) {
        this.parent = parent;
        this.friends = friends;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        final String username = this.friends.getDisplayName();
        this.parent.usernameTxt.setText((CharSequence)username);
        final String departmentName = this.friends.getDepartmentName();
        // A department of Sales shows as (Sales). With no department, the label is set to GONE
        // (8), so no empty brackets remain.
        if (!TextUtils.isEmpty((CharSequence)departmentName)) {
            this.parent.depamentTxt.setText((CharSequence)("(" + departmentName + ")"));
        } else {
            this.parent.depamentTxt.setVisibility(8);
        }
        // The default online head icon drawable is passed alongside the avatar and the IM id.
        HeadIconLoader.getInstance().loadHeadIcon(this.friends.avatar, R.drawable.default_headicon_online, this.parent.imageView, this.friends.imId, true, "ServiceAppModule");
    }
}
