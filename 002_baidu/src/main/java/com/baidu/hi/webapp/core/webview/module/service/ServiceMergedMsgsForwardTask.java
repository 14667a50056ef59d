package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.message.mergedmessage.MergedMessageLogic;

/**
 * Runnable that fetches a merged message of the given chat for the page, at open level 0.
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
        MergedMessageLogic.getInstance().fetchMergedMessages(chatType, chatId, mid, 0);
    }
}
