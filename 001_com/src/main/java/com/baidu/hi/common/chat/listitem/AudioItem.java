/*
 * Renders a chat audio message: inflateView looks up the audio holder, the status views, the
 * container and a play icon, and bind fills them from the current message's audio object. Binding
 * resets the views and binds the send status. It then hands the audio content and text scale to
 * AudioItemHolder. The play icon spins only while AudioLogic has a download listener registered
 * under the audio's md5.
 */
package com.baidu.hi.common.chat.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.logic.AudioLogic;
import com.baidu.hi.widget.ChatListView;

/**
 * Item for chat audio.
 *
 */
public class AudioItem extends ChatItemCommon {
    private AudioItemHolder audioView;
    private LinearLayout audioContainer;
    private ImageView playIcon;//音频播放icon下载动画

    public AudioItem(Context context, int index, ChatListView listView) {
        super(context, index, listView);
        layoutResId = 2131361997;
        type = 8;
    }

    @Override
    public View inflateView(View contentView) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        audioView = new AudioItemHolder(view, false);
        statusView = view.findViewById(2131231775);
        statusIcon = (ImageView) view.findViewById(2131231794);
        audioContainer = (LinearLayout) view.findViewById(2131231766);
        playIcon = (ImageView) view.findViewById(2131231663);
        view.setTag(this);
        return view;
    }

    @Override
    public View getBubbleAnchor() {
        return audioView.getRootView();
    }

    @Override
    public View getLeftAnchor() {
        return audioContainer;
    }

    @Override
    public View getRightAnchor() {
        return null;
    }

    @Override
    public View getStatusAnchor() {
        return statusView;
    }

    @Override
    public void bind() {
        AudioObject audioObject = chatInformation.getAudioObject();
        // Without an audio object bind returns before resetViews, so none of the item's views are
        // touched.
        if (audioObject == null) {
            return;
        }

        resetViews();
        bindStatus(chatInformation);
        audioView.bind(chatInformation);
        audioView.setTextScale(getFontScale());
        // While the listener map holds this audio's md5, the icon spins one 0-to-360 turn per 1000
        // ms around its own center, at linear speed, repeated forever.
        if (AudioLogic.getInstance().downloadListeners.keySet().contains(audioObject.md5)){
            RotateAnimation rotateAnimation =
                    new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setAnimation(rotateAnimation);
        }else{
            // Otherwise the icon is hidden and its animation cleared, so a recycled row stops
            // spinning once the listener is gone.
            playIcon.setVisibility(View.GONE);
            playIcon.clearAnimation();
        }
    }
}
