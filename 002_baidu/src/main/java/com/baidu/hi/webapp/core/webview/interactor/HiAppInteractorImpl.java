/*
 * Carries out web app page requests by handing each one to the app's own services: voice calls and
 * meetings to the voice classes, sharing to ShareHelper, calendar tasks to CalendarReminder,
 * account data to AccountManager2 and package refreshes to WebAppUpdater. It keeps no state of its
 * own; each method is one call or a small lookup, and some arguments are only logged.
 */
package com.baidu.hi.webapp.core.webview.interactor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.calendar.CalendarReminder;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.text.StringHelper;
import com.baidu.hi.utils.ActivityLauncher;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ShareHelper;
import com.baidu.hi.voice.interactor.CallInteractor2;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.webapp.core.webview.presenters.WebAppPresenter;
import com.baidu.hi.webapp.update.WebAppUpdater;
import com.baidu.hi.webapp.utils.WebAppUtils;

public class HiAppInteractorImpl implements HiAppInteractor {

	private static final String TAG = "HiAppInteractorImpl";
	
    /**
     * Nothing from the presenter is stored.
     */
    public HiAppInteractorImpl(WebAppPresenter view) {
    }

    @Override
    public void closeVoiceChannel(Context context, long appId, long uid) {
        // Ends the current call; context, appId and uid are unused here.
        VoiceManager.getInstance().endCall(1, false, false);
    }

    @Override
    public void startVoiceCall(Context context, long appId, long uid, long currentGroupId, String callerid) {
        // In a group the members to call are chosen first; otherwise the user is called.
        if (currentGroupId > 0) {
            VoiceManager.getInstance().queryMultiConfBeforeCall(currentGroupId, 0);
        } else {
            VoiceManager.getInstance().createDoubleCall(uid, 0);
        }
    }

    @Override
    public void showPlatformShare(Context context, int type, String url, String title) {
         // Passes title twice, empty content and url as the page, with -1 and nulls in the
         // remaining slots.
         ShareHelper.getInstance().share(context, null, -1L, title, null, title, "", url, type);
    }

    @Override
    public void showShare(Context context, int type, String title, String content, String pageUrl, String p4, String imageUrl, long webviewId, long param2, boolean isGroupMode, int callbackId) {
        // Forwards title (twice), content, pageUrl and type to ShareHelper, in the same way as
        // showPlatformShare.
        ShareHelper.getInstance().share(context, null, -1L, title, null, title, content, pageUrl, type);
    }

    @Override
    public void releaseVoice(Context context) {
        VoiceManager.getInstance().release();
    }

    @Override
    public void registerHandler(Handler handler) {
        WebAppUpdater.getInstance().setUIHandler(handler);
    }

    @Override
    public void onAuthedStateChanged() {
        LogUtil.d(TAG, "NotifyMail::onAuthedStateChanged");
    }

    @Override
    public String resolveString(String resource) {
    	// Returns the resolved text, or an empty string when StringHelper throws or yields null or
    	// empty, so the page never receives null.
    	try {
    		String resolved = StringHelper.resolve(resource);
    		if (!TextUtils.isEmpty(resolved)) {
    			return resolved;
    		}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return "";
    }

    @Override
    public boolean saveAccount(String name, String password) {
    	// Only the name is logged. The password goes straight to AccountManager2, and true is
    	// returned whatever that call does.
    	LogUtil.d(TAG, "NotifyMail::JS call saveAccount name|password:" + name);
        AccountManager2.getInstance().saveAccount(name, password);
        return true;
    }

    @Override
    public String getEmailFolderList(Context context, String url, String json) {
    	LogUtil.d(TAG, "NotifyMail::JS call getEmailFolderList  ---> url: " + url + " data: " + json);
        // Logs the request and always answers an empty string.
        return "";
    }

    @Override
    public void createTask(Context context, int type, String cardId, String taskId, String title, String description,
            String location, long startTime, long endTime, boolean hasAlarm, int alarmMinutes) {
        // Hands taskId ahead of cardId to addEventWithPermission, with false as the last argument.
        CalendarReminder.getInstance().addEventWithPermission(context, type, taskId, cardId, title, description,
                location, startTime, endTime, hasAlarm, alarmMinutes, false);
    }

    @Override
    public void enterMeeting(Context context, long cid, long topicId) {
        // Joins with topicId first, then cid.
        CallInteractor2.getInstance().joinExistedMultiConf(topicId, cid, null, false);
    }

    @Override
    public void openChat(Context context, long corpId, long imId, long cid, String domains) {
        // Opens the chat for imId alone, passed as the chatUserImid long extra.
        ActivityLauncher.startActivityWithLongExtra(context, Chat.class, "chatUserImid", imId);
    }

    @Override
    public void dismissPopup(Context context) {
        // Closes the page only when the context is an Activity; any other context is left alone.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void reloadResource(String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            // An empty key is ignored; otherwise WebAppUpdater asks for the latest version, with
            // true as its flag.
            WebAppUpdater.getInstance().requestLatestVersion(appKey, true);
        }
    }

    /**
     * The app's pages are unpacked under the signed-in user's web app root, in a folder named by
     * the app key.
     */
    @Override
    public String getOfflinePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String appKey = Uri.parse(url).getQueryParameter(WebAppUtils.APP_KEY);
        if (TextUtils.isEmpty(appKey)) {
            return "";
        }
        return "file://" + HiApplication.context.getFilesDir().getAbsolutePath() + "/BaiduHi/"
                + AccountManager2.getInstance().getUid() + "/webapp/root/" + appKey + "/";
    }

    @Override
    public String getLoginInfo(Context context, String baiduId, String name) {
        LogUtil.d(TAG, "getLoginInfo baiduId|name:" + baiduId + "|" + name);
        // After the signed-in check, the JSON carries account, imid and corpId from
        // AccountManager2; baiduId and name are only logged.
        if (AccountManager2.getInstance().getCurrentAccount() == null) {
            return "";
        }
        JSONObject info = new JSONObject();
        info.put("account", AccountManager2.getInstance().getAccount());
        info.put("imid", AccountManager2.getInstance().getUid());
        info.put("corpId", AccountManager2.getInstance().getCorpId());
        return info.toJSONString();
    }

    @Override
    public void showShareDialog(Context context, int type, String title, String content) {
        // Same as showPlatformShare, but with content and an empty page URL.
        ShareHelper.getInstance().share(context, null, -1L, title, null, title, content, "", type);
    }
}
