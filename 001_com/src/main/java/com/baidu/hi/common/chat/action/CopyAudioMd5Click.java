/*
 * Copies the md5 field of a chat message's audio object to the clipboard and shows a copy-success
 * toast. When the message or its audio object is null, nothing is copied and no toast appears.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.audio.AudioObject;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.ClipboardUtil;
import com.baidu.hi.utils.ToastUtil;

public class CopyAudioMd5Click implements ClickAction {

    private final ChatMessage2 chatInformation;
    private final Context context;

    public CopyAudioMd5Click(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        if (chatInformation != null) {
            AudioObject audioObject = chatInformation.getAudioObject();
            if (audioObject != null) {
                ClipboardUtil.copyText(context, audioObject.md5);
                ToastUtil.showToast(R.string.qr_diaplay_copy_success);
            }
        }
    }
}
