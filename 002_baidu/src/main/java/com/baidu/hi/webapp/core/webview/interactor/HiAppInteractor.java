package com.baidu.hi.webapp.core.webview.interactor;

import android.content.Context;
import android.os.Handler;

public interface HiAppInteractor {
    /**
     * 账号认证状态变更通知
     */
    void onAuthedStateChanged();

    /**
     * 分享
     * @param context
     * @param type
     * @param appId
     * @param title
     */
    void showPlatformShare(Context context, int type, String appId, String title);

    /**
     * 语音通话相关
     * @param context
     * @param appId
     * @param uid
     * @param currentGroupId
     */
    void startVoiceCall(Context context, long appId, long uid, long currentGroupId, String callerid);
    /**
     * Implementations may ignore context and uid; only appId identifies the channel to close.
     */
    void closeVoiceChannel(Context context, long appId, long uid);
    void releaseVoice(Context context);
    void registerHandler(Handler handler);

    /**
     * Returns whether the account was accepted; an implementation may return true without checking
     * the store.
     */
    boolean saveAccount(String name, String pwd);


    /**
     * 分享
     * @param context the context
     * @param type shareType
     */
    void showShare(
            Context context,
            int type,
            String p,
            String p2,
            String p3,
            String p4,
            String imageUrl,
            long webviewId,
            long param5,
            boolean isGroupMode,
            int callbackId
    );

    /**
     * Expected to return an empty string rather than null when nothing resolves.
     */
    String resolveString(String resource);

    /**
     * Returns the folder list as a string; an empty string means no data.
     */
    String getEmailFolderList(Context context, String url, String json);
}
