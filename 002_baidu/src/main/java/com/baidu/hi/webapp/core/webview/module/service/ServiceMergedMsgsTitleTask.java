package com.baidu.hi.webapp.core.webview.module.service;

import com.baidu.hi.message.mergedmessage.MergedMessageLogic;

/**
 * Runnable that opens a nested merged message under its title, using the module's context; the
 * last argument is always 0.
 */
class ServiceMergedMsgsTitleTask implements Runnable {
    private final ServiceMergedMsgsModule module;
    private final String title;
    private final int chatType;
    private final long chatId;
    private final long mid;

    ServiceMergedMsgsTitleTask(ServiceMergedMsgsModule module, String title, int chatType, long chatId, long mid) {
        this.module = module;
        this.title = title;
        this.chatType = chatType;
        this.chatId = chatId;
        this.mid = mid;
    }

    @Override
    public void run() {
        MergedMessageLogic.getInstance().openSubMergedMessage(module.getContext(), title, chatType, chatId, mid, 0);
    }
}
