package com.baidu.hi.webapp.core.webview.interactor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.share.ShareManager;
import com.baidu.hi.text.StringHelper;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.webapp.core.webview.presenters.WebAppPresenter;
import com.baidu.hi.webapp.update.WebAppUpdater;

/**
 * Pure delegation to app singletons; the presenter passed to the constructor is not kept.
 */
public class HiAppInteractorImpl implements HiAppInteractor {

	private static final String TAG = "HiAppInteractorImpl";
	
    public HiAppInteractorImpl(WebAppPresenter view) {
    }

    @Override
    public void closeVoiceChannel(Context context, long appId, long uid) {
        // Only appId is forwarded; context and uid are unused here.
        VoiceManager.getInstance().closeChannel(appId);
    }

    @Override
    public void startVoiceCall(Context context, long appId, long uid, long currentGroupId, String callerid) {
        // The manager takes the group id first, so argument order differs from this method's
        // signature.
        VoiceManager.getInstance().startCall(currentGroupId, appId, uid, callerid);
    }

    @Override
    public void showPlatformShare(Context context, int type, String url, String title) {
         // Casts context to Activity, so callers must pass an Activity or get a
         // ClassCastException.
         ShareManager.getInstance().showPlatformShare((Activity)context, type, url, title);
    }

    @Override
    public void showShare(Context context, int type, String title, String content, String p3, String p4, String imageUrl, long param1, long param2, boolean isGroupMode, int callbackId) {
        // The trailing false is a fixed extra flag passed to ShareManager for every web share.
        ShareManager.getInstance().showShare(context, type, title, content, p3, p4, imageUrl, param1, param2, isGroupMode, callbackId, false);
    }

    @Override
    public void releaseVoice(Context context) {
        VoiceManager.getInstance().release(context);
    }

    @Override
    public void registerHandler(Handler handler) {
        WebAppUpdater.getInstance().registerHandler(handler);
    }

    @Override
    public void onAuthedStateChanged() {
        LogUtil.d(TAG, "NotifyMail::onAuthedStateChanged");
    }

    @Override
    public String resolveString(String resource) {
    	try {
    		// Any exception or empty result collapses to "", so callers never receive null.
    		String str = StringHelper.resolve(resource);
    		if (!TextUtils.isEmpty(str)) {
    			return str;
    		}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	return "";
    }

    @Override
    public boolean saveAccount(String name, String password) {
    	// Only the name is logged; the password is passed straight to the store.
    	LogUtil.d(TAG, "NotifyMail::JS call saveAccount name|password:" + name);
        AccountManager2.getInstance().saveAccount(name, password);
        // Always reports success; a failure inside saveAccount is not reflected here.
        return true;
    }

    @Override
    public String getEmailFolderList(Context context, String url, String json) {
    	LogUtil.d(TAG, "NotifyMail::JS call getEmailFolderList  ---> url: " + url + " data: " + json);
        // Always returns an empty string; the request is only logged.
        return "";
    }

}
