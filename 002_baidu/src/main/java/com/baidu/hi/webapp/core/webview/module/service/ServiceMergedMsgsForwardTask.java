package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.message.mergedmessage.MergedMessageLogic;

/**
 * Runnable that forwards a merged message to the given chat, passing 0 as the last argument.
 */
class ServiceMergedMsgsForwardTask implements Runnable {
    private final int chatType;
    private final long chatId;
    private final long mid;

    ServiceMergedMsgsForwardTask(ServiceMergedMsgsModule module, int chatType, long chatId, long mid) {
        this.chatType = chatType;
        this.chatId = chatId;
        this.mid = mid;
    }

    @Override
    public void run() {
        MergedMessageLogic.getInstance().sendMergedMessage(chatType, chatId, mid, 0);
    }
}
