/*
 * Puts a marker string, Constant.COPY_PREFIX followed by the message id, onto the clipboard. The
 * last copy time is stored only when tryCopyText reports success.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.utils.ClipboardUtil;

public class SaveToDownloadClick implements ClickAction {

    private final ChatMessage2 chatInformation;
    private final Context context;

    public SaveToDownloadClick(final Context context, final ChatMessage2 chatInformation) {
        this.context = context;
        this.chatInformation = chatInformation;
    }

    @Override
    public void onClick() {
        // No separator is added, so a message id of 42 gives the prefix directly followed by 42.
        StringBuilder builder = new StringBuilder()
                .append(Constant.COPY_PREFIX)
                .append(chatInformation.getMsgId());
        if (ClipboardUtil.tryCopyText(context, builder.toString())) {
            PreferenceUtil.setLastCopyTime(System.currentTimeMillis());
        }
    }
}
