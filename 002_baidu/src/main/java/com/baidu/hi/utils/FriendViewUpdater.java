/*
 * Listener that fills the matching ListView row when friend info arrives. It finds the avatar
 * ImageView and name TextView by tags built from tagPrefix and the friend's imId. On the main
 * thread it then sets the display name and starts loading the avatar at imageSize by imageSize.
 */
package com.baidu.hi.utils;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.luckymoney.channel.callback.FriendInfoListener;

class FriendViewUpdater implements FriendInfoListener {

    final ImageLoader outer;

    final ListView listView;
    final String tagPrefix;
    final int imageSize;

    FriendViewUpdater(ImageLoader imageLoader, ListView listView, String tagPrefix, int imageSize) {
        this.outer = imageLoader;
        this.listView = listView;
        this.tagPrefix = tagPrefix;
        this.imageSize = imageSize;
    }

    @Override
    public void onFriendLoaded(final FriendInfo friends) {
        if (friends != null && listView != null) {
            // The two tags differ only by the "name" suffix; if either view is absent from the
            // list, the update is skipped.
            final ImageView userImageView = (ImageView) listView.findViewWithTag(tagPrefix + friends.imId);
            final TextView ava = (TextView) listView.findViewWithTag(tagPrefix + friends.imId + "name");
            if (userImageView != null && ava != null) {
                HiApplication.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // Tags are compared again inside the runnable because list rows can be
                        // rebound to another friend between the lookup and the run; a mismatch
                        // drops the update.
                        if ((tagPrefix + friends.imId + "name").equals(ava.getTag())
                                && (tagPrefix + friends.imId).equals(userImageView.getTag())) {

                            String name = friends.getDisplayName();
                            // An empty name or avatar URL leaves the current text or image
                            // untouched.
                            if (!TextUtils.isEmpty(name)) {
                                ava.setText(name);
                            }
                            if (!TextUtils.isEmpty(friends.avatar)) {
                                ImageLoader.getInstance()
                                        .displayImage(friends.avatar, 7, userImageView, 4,
                                                friends.imId, imageSize, imageSize, false, tagPrefix);
                            }
                        }
                    }
                });
            }
        }
    }
}
