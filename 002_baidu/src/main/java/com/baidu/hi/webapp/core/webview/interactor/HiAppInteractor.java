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
            String title,
            String content,
            String pageUrl,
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

    /**
     * Puts a page's task into the phone's calendar, with a reminder when hasAlarm.
     */
    void createTask(Context context, int type, String cardId, String taskId, String title, String description,
            String location, long startTime, long endTime, boolean hasAlarm, int alarmMinutes);

    void enterMeeting(Context context, long cid, long topicId);

    void openChat(Context context, long corpId, long imId, long cid, String domains);

    void dismissPopup(Context context);

    /**
     * Fetches the app's package again, whatever version is installed.
     */
    void reloadResource(String appKey);

    /**
     * Returns the folder of the offline pages of the app the url names; an empty string when it
     * names none.
     */
    String getOfflinePath(String url);

    /**
     * Returns the signed-in account as JSON; an empty string when nobody is signed in.
     */
    String getLoginInfo(Context context, String baiduId, String name);

    void showShareDialog(Context context, int type, String title, String content);
}
