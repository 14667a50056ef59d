/*
 * Video bridge for pages. onPageVideoEvent is parsed and handed to the webview client through a
 * VideoCallbackRunnable. doVideoGetUrl passes a URL to the host. callJsFunction lets native code
 * call a page function through a LoadUrlRunnable. The methods that post tasks capture mWebView and
 * release the owner's reference first.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.featurecenter.JsFeature;
import com.baidu.browser.sailor.util.RegexUtil;
import com.baidu.browser.sailor.webkit.BdWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsApi extends JsFeature {

    private void onVideoEvent(String data, String callback) {
        final BdWebView webView = this.mWebView;
        releaseWebViewReference();

        if (webView == null || webView.isDestroyed()) {
            Log.e("VideoJs", "video webview is null or destroyed");
            return;
        }

        // A payload such as {"id":3,"data":"play"} gives action 3 and json "play". If parsing
        // fails, the values read so far are kept (action 0 and empty json by default), and the
        // task is still posted.
        int action = 0;
        String json = "";
        try {
            JSONObject jsonObj = new JSONObject(data);
            action = jsonObj.getInt("id");
            json = jsonObj.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("VideoJs", "js parse error for video:" + data);
        }

        // Without a webview client nothing is posted, because the task needs the client to answer.
        if (null != webView.getWebViewClient()) {
            RegexUtil.postTask(new VideoCallbackRunnable(this, webView, action, json,
                    callback));
        } else {
            Log.e("VideoJs", "webview getWebViewClient return null");
        }
    }

    // 从参数中取出视频url交给宿主处理
    public void requestVideoUrl(String aParam, String aCallback) {
        // An empty or null parameter sends nothing to the host.
        if (TextUtils.isEmpty(aParam)) {
            return;
        }
        String videoUrl = "";
        try {
            JSONObject jsonObj = new JSONObject(aParam);
            // A missing url key, or JSON that cannot be parsed, passes an empty URL to the host
            // along with the unchanged callback.
            videoUrl = jsonObj.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BdSailor.getInstance().getSailorClient().doVideoGetUrl(videoUrl, aCallback);
    }

    @Override
    public void dispatch(String method, String aParams, String callbackUrl) {
        BdLog.d("VideoJs", "Method=" + method + ", aParams=" + aParams);
        if ("onPageVideoEvent".equals(method)) {
            onVideoEvent(aParams, callbackUrl);
        } else if ("doVideoGetUrl".equals(method)) {
            requestVideoUrl(aParams, callbackUrl);
        }
    }

    public void callJsFunction(String params, String func) {
        // For func "onDone" and params {"a":1}, this builds javascript:onDone({"a":1}). Params are
        // inserted as raw script text.
        String js = String.format("javascript:%s(%s)", func, params);

        final BdWebView webView = this.mWebView;
        releaseWebViewReference();
        RegexUtil.postTask(new LoadUrlRunnable(this, webView, js));
    }
}
