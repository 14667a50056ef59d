/*
 * Renders a received voice message. AudioItemHolder handles playback display, while this row
 * manages the unread mark and a spinning loading icon. bindData does nothing when the message has
 * no AudioObject. Otherwise it updates the avatar and name, binds the player with the current font
 * scale, toggles the unread mark, and starts or stops the loading spin. The spin depends on
 * whether AudioLogic has a download listener registered for the voice's md5.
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
import android.widget.TextView;

import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.logic.AudioLogic;
import com.baidu.hi.push.R;
import com.baidu.hi.widget.ChatListView;

/**
 * 语音消息收到item
 */
public class VoiceListItem extends ChatItemBase {
    // 语音区域
    private LinearLayout contentLayout;
    // 语音播放控制器
    private AudioItemHolder voicePlayer;
    // 阅读标识
    private View readMarkView;
    // 语音下载中图片
    private ImageView loadingView;

    public VoiceListItem(Context context, int msgViewType, ChatListView chatListView) {
        super(context, msgViewType, chatListView);
        this.layoutResId = R.layout.item_voice_received;
        // Type code 7 identifies received voice rows; VoiceSentListItem replaces it with 9.
        this.type = 7;
    }

    @Override
    public View inflateView(View parentView) {
        View convertView = LayoutInflater.from(context).inflate(layoutResId, null);

        voicePlayer = new AudioItemHolder(convertView, true);
        iconView = (ImageView) convertView.findViewById(R.id.avatar);
        contentLayout = (LinearLayout) convertView.findViewById(2131231698);
        readMarkView = convertView.findViewById(R.id.chat_voice_read);
        loadingView = (ImageView) convertView.findViewById(R.id.chat_loading_image);
        displayName = (TextView) convertView.findViewById(R.id.display_name);
        // Only type 7 hides the name. The sent subclass sets type 9 when its constructor finishes,
        // so an inflation after construction shows the label.
        if (type == 7) {
            displayName.setVisibility(View.GONE);
        } else {
            displayName.setVisibility(View.VISIBLE);
        }
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public View getHeaderView() {
        return voicePlayer.getRootView();
    }

    @Override
    public View getBackgroundView() {
        return contentLayout;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    @Override
    public void bindData() {
        AudioObject voice = chatInformation.getAudioObject();
        if (voice == null) {
            // Returning before the avatar, name and player updates means a row without audio keeps
            // its previous contents.
            return;
        }
        super.updateAvatar(chatInformation);
        super.updateDisplayName(chatInformation);
        voicePlayer.bind(chatInformation);
        voicePlayer.setTextScale(getFontScale());

        // The unread mark shows until the audio object is flagged as read.
        if (chatInformation.getAudioObject().isRead) {
            readMarkView.setVisibility(View.GONE);
        } else {
            readMarkView.setVisibility(View.VISIBLE);
        }
        // A download is treated as in progress while a listener keyed by this voice's md5 is
        // registered.
        if (AudioLogic.getInstance().downloadListeners.keySet().contains(voice.md5)) {
            // The icon spins around its own centre, one full turn every 1000 ms, at a constant
            // speed and without end.
            RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(1000);
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());

            loadingView.setVisibility(View.VISIBLE);
            loadingView.setAnimation(animation);
        } else {
            loadingView.setVisibility(View.GONE);
            // Clearing the animation stops a reused row from spinning after its download has
            // finished.
            loadingView.clearAnimation();
        }
    }
}
