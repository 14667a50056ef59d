/*
 * Copies the given text to the clipboard and then records the current time as the last copy time
 * in preferences. The time is written on every click, without checking the copy.
 */
package com.baidu.hi.common.chat.action;

import android.content.Context;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.utils.ClipboardUtil;

public class CopyTextClick implements ClickAction {
    private final Context context;
    private final String text;

    public CopyTextClick(final Context context, final String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick() {
        ClipboardUtil.copyText(context, this.text);
        PreferenceUtil.setLastCopyTime(System.currentTimeMillis());
    }
}
