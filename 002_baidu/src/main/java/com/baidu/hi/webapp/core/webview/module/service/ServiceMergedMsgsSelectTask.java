/*
 * Runnable that starts single-message forwarding for one message in a chat. It hands
 * MergedMessageLogic the module's context as the selection screen along with the chat type, chat
 * id and message id.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.activities.SelectActivity;
import com.baidu.hi.message.mergedmessage.MergedMessageLogic;

class ServiceMergedMsgsSelectTask implements Runnable {
    /**
     * The module is kept instead of its context, so the context is read when run executes, not
     * when the task is built.
     */
    private final ServiceMergedMsgsModule module;
    private final int chatType;
    private final long chatId;
    private final long mid;

    ServiceMergedMsgsSelectTask(ServiceMergedMsgsModule module, int chatType, long chatId, long mid) {
        this.module = module;
        this.chatType = chatType;
        this.chatId = chatId;
        this.mid = mid;
    }

    @Override
    public void run() {
        // The module's screen is cast to SelectActivity, so any other activity type throws
        // ClassCastException.
        MergedMessageLogic.getInstance().selectSingleForward((SelectActivity) module.getContext(), chatType, chatId, mid);
    }
}
