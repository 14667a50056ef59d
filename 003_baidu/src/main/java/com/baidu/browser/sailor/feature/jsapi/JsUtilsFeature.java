/*
 * Page-facing utilities for sharing, search parameters, device information, home-screen shortcuts
 * and an installed-package check. Calls through dispatch either wrap an action in a task for
 * RegexUtil.postTask or build a callback script and run it at once. The one synchronous call,
 * checkPackageStatus, comes through dispatchForResult and returns a JSON string directly.
 */
package com.baidu.browser.sailor.feature.jsapi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;
import com.baidu.browser.sailor.platform.featurecenter.BdSailorBaseFeature;
import com.baidu.browser.sailor.platform.jsruntime.JsBridge2;
import com.baidu.browser.sailor.platform.jsruntime.JsRuntimeHandler;
import com.baidu.browser.sailor.util.RegexUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsUtilsFeature extends BdSailorBaseFeature implements JsBridge2,
        JsRuntimeHandler {

    /**
     * 分享网页
     */
    private void shareWebPage(String aTitle, String aUrl) {
        RegexUtil.postTask(new SharePageRunnable(this, aTitle, aUrl));
    }

    /**
     * 分享文本内容
     */
    private void shareWebText(String param) {
        RegexUtil.postTask(new ShareTextRunnable(this, param));
    }

    /**
     * 获取搜索参数
     */
    private void getSearchParams(String callbackUrl) {
        // The host's search-parameter string becomes the callback payload without being parsed or
        // checked.
        String searchParams = BdSailor.getInstance().getSailorClient().getSearchParams();
        String script = RegexUtil.buildJsonCallback(callbackUrl, searchParams);
        runJsCallback(script);
    }

    /**
     * 获取设备信息
     */
    private void getDeviceInfo(String params, String callbackUrl) {
        // The device string from the host is sent back unchanged as the callback payload.
        String deviceId = BdSailor.getInstance().getSailorClient().getDeviceInfo();
        String script = RegexUtil.buildJsonCallback(callbackUrl, deviceId);
        runJsCallback(script);
    }

    /**
     * 将网页内容添加到桌面
     */
    private void addToLauncher(String aParam) {
        RegexUtil.postTask(new AddToLauncherRunnable(this, aParam));
    }

    /**
     * 检测应用是否安装
     * 
     * @return 含installStatus、versionName、versionCode的JSON字符串
     */
    private String checkPackageStatus(String aParam) {
        PackageManager pm = BdSailorPlatform.getInstance().getAppContext()
                .getPackageManager();
        // An empty or null package name skips the lookup and returns this empty string.
        String result = "";
        PackageInfo info;
        if (!TextUtils.isEmpty(aParam)) {
            JSONObject resultObj = new JSONObject();
            try {
                // Flag 0 asks for basic package fields only. A name that is not installed throws
                // NameNotFoundException.
                info = pm.getPackageInfo(aParam, 0);
                if (null != info) {
                    BdLog.d(
                            "BdJsUtilsFeature",
                            "package info versionName " + info.versionName
                                    + ",versionCode:" + info.versionCode
                                    + ",info=" + info);

                    resultObj.put("installStatus", true);
                    resultObj.put("versionName", info.versionName);
                    resultObj.put("versionCode", info.versionCode);
                }
                // For an installed package this gives, for example,
                // {"installStatus":true,"versionName":"1.2","versionCode":12}.
                result = resultObj.toString();
            } catch (NameNotFoundException e) {
                // A missing package still gets a JSON answer, {"installStatus":false}, rather than
                // an empty string.
                try {
                    resultObj.put("installStatus", false);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                result = resultObj.toString();
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    @Override
    public void dispatch(String aType, String aParam, String aCallback) {
        // For shareWebPage the parameter is the title, and the third argument, which normally
        // names the callback, is used as the page URL.
        if ("shareWebPage".equals(aType)) {
            shareWebPage(aParam, aCallback);
            // Both share actions drop the webview reference right after posting, because their
            // tasks never reply to the page.
            releaseWebViewReference();
        } else if ("shareWebText".equals(aType)) {
            shareWebText(aParam);
            releaseWebViewReference();
        } else if ("getSearchParams".equals(aType)) {
            // The query calls reply through runJsCallback before returning and release nothing
            // here; addToLauncher does not release the reference either.
            getSearchParams(aCallback);
        } else if ("getDeviceInfo".equals(aType)) {
            getDeviceInfo(aParam, aCallback);
        } else if ("addToLauncher".equals(aType)) {
            addToLauncher(aParam);
        }
    }

    @Override
    public String dispatchForResult(String method, String aParams,
            String callbackUrl) {
        if ("checkPackageStatus".equals(method)) {
            return checkPackageStatus(aParams);
        }
    
        // Any other method name yields an empty string.
        return "";
    }
}
