/*
 * Default answers to the browser's questions to its host. Methods that need the kernel's
 * application context read it through BdSailor, so the version answers "" and page sharing does
 * nothing before BdSailor.init. JSON answers are built fresh on each call with org.json, and
 * shares go out as plain-text ACTION_SEND intents through a chooser.
 */
package com.baidu.browser.sailor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.browser.sailor.feature.jsapi.IGeolocationJsApiListener;
import com.baidu.browser.sailor.feature.jsapi.ILoginListener;
import com.baidu.browser.sailor.feature.jsapi.LoginUserInfo;
import com.baidu.browser.sailor.platform.nativeability.BdGeoLocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the browser asks of the program that holds it: who is signed in, where the device is,
 * sharing, downloads and the addresses of its services. The host hands in a subclass with
 * {@link BdSailor#setSailorClient}; this base answers as a host with none of those: nobody signed
 * in, no location, shares go to the system's share sheet, downloads are left to the browser.
 */
public class BdSailorClient implements ILoginListener, IGeolocationJsApiListener {

    /** What a download the browser asks the host for is. */
    public enum DownloadTaskType {
        BROWSER,
        NORMAL
    }

    /** Told of the progress of a download. */
    public interface IDownloadTaskListener {

        void onDownloadStart(String key, long fileLength, String filePath);

        void onDownloading(String key, long transferredLength, long fileLength);

        void onDownloadFail(String key, long transferredLength, String filePath, String errInfo);

        void onDownloadSuccess(String key, String filePath, long fileLength);

        void onDownloadPause(String key, long transferredLength, long fileLength, String filePath);

        void onDownloadCancel(String key, long transferredLength, long fileLength, String fileName);
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public LoginUserInfo getLoginUserInfo(Context context) {
        return null;
    }

    @Override
    public boolean login(Context context, String params) {
        return false;
    }

    @Override
    public String getSearchParams() {
        return null;
    }

    /** @return the device's maker, model and system version, as JSON */
    @Override
    public String getDeviceInfo() {
        // Gives, for example, {"brand":"X","model":"Y","os_version":"13"}; the catch returns null
        // only if a put fails.
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            return null;
        }
        return info.toString();
    }

    @Override
    public BdGeoLocationInfo getCurrentLocation() {
        return null;
    }

    /** @return the address of the host's service of that key, or null when it has none */
    public String getUrl(String key) {
        return null;
    }

    /** @return the host program's version name, or "" */
    public String getApplicationVersion() {
        // Read through the kernel, so before BdSailor.init there is no context and the answer is
        // "".
        Context context = BdSailor.getInstance().getAppContext();
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be unset in the manifest, so null also becomes "".
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** @return the statistics record of a page that failed to load */
    public String getErrorPageInfo(Context context, int errorCode, String description, String url, String extra) {
        // For example, code 404, description "Not Found", url "u" and a null extra give
        // {"code":404,"description":"Not Found","url":"u"}. A null description or url also leaves
        // its key out, because org.json drops a key put with null.
        JSONObject info = new JSONObject();
        try {
            info.put("code", errorCode);
            info.put("description", description);
            info.put("url", url);
            if (extra != null) {
                info.put("extra", extra);
            }
        } catch (JSONException e) {
            return null;
        }
        return info.toString();
    }

    /** Shares a page's address through the system's share sheet. */
    public void onShareWebPage(String title, String url) {
        Context context = BdSailor.getInstance().getAppContext();
        if (context != null) {
            share(context, title, url);
        }
    }

    /** Shares text from a page through the system's share sheet. */
    public void onShareWebText(Context context, String content, String url, String imageFileName) {
        if (context != null) {
            // With a url, the text is content, a space, then url: content "Look" and url "u" give
            // "Look u". Without a url, it is content alone.
            share(context, null, url != null ? content + " " + url : content);
        }
    }

    /**
     * Builds a plain-text send intent, with a subject only when one is given, and wraps it in a
     * chooser titled by subject, which is untitled when subject is null.
     */
    private static void share(Context context, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, subject);
        // Needed because the context may be the application context, and starting an activity from
        // outside an activity requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** A page asks for a shortcut to it on the home screen; a host without launcher access ignores it. */
    public void onAddToLauncher(String url) {
    }

    /** A page asks the host to play or fetch a video; a host without a player ignores it. */
    public void doVideoGetUrl(String videoUrl, String callback) {
    }

    /**
     * Offers a download to the host.
     *
     * @return whether the host took it; when not, the browser downloads it itself
     */
    public boolean onDownloadTask(String url, String referer, String dir, String fileName, DownloadTaskType type,
            IDownloadTaskListener listener) {
        // The base takes nothing, so the browser always downloads itself.
        return false;
    }
}
