/*
 * Callbacks for one picture upload. Each callback carries the same sender id, recipient and
 * SenderType, so the callbacks of one upload can be matched.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

/**
 * Hears how a picture's upload fares: begun, progress (bytes done of size), done with the address
 * the server keeps it at, or failed with a code and text. senderId names the upload, to whom it
 * goes.
 */
public interface UpLoadListener {

    void onUpLoadBegun(long senderId, String to, SenderType type);

    void onUpLoadProgress(long senderId, String to, SenderType type, long size, long done);

    void onUpLoadSuccess(long senderId, String to, SenderType type, long size, String serverAddr);

    void onUpLoadError(long senderId, String to, SenderType type, int errCode, String error);
}
