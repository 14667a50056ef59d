/*
 * Connects a WebAppView to a HiAppInteractorImpl, forwarding user actions to the interactor and
 * turning page lifecycle callbacks into view updates. Progress display goes through a Handler. A
 * page start schedules a delayed show, and a page finish or hideLoadingProgress posts a hide that
 * cancels any pending show, so only loads slower than two seconds show the spinner. After a page
 * finishes, the JS core script is injected once per load, tracked by isInjected. resolveUrl is a
 * pure helper that turns relative links into absolute http(s) or file URLs.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.hi.debug.WebAppLogger;
import com.baidu.hi.utils.Digest;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.JsCoreManager;
import com.baidu.hi.webapp.core.webview.interactor.HiAppInteractor;
import com.baidu.hi.webapp.core.webview.interactor.HiAppInteractorImpl;
import com.baidu.hi.webapp.core.webview.views.WebAppView;
import com.baidu.hi.webapp.utils.WebAppUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

public class WebAppPresenterImpl implements WebAppPresenter {
    private static final String TAG = WebAppPresenterImpl.class.getSimpleName();
    /**
     * 资源文件的默认存储路径
     */
    private final static String WEBAPP_RESOURCE_PATH = "file:///data/data/com.baidu.hi/files/BaiduHi/common/webapp/";

    private static final int LOAD_URL_FINISH = 101;
    private static final int REDOWNLOAD_ZIP_FILE = 102;
    private static final int SHOW_PROGRESS = 104;
    private static final int HIDE_PROGRESS = 105;

    private final WebAppView view;
    private final HiAppInteractor model;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * presenter, so handleMessage runs on that thread.
     */
    private final Handler mHandler = new MessageHandler(this);

    /**
     * Set after a successful script injection and cleared in onPageStarted, so each new load is
     * injected again.
     */
    private boolean isInjected = false;

    public WebAppPresenterImpl(WebAppView view) {
        this.view = view;
        // The interactor receives this presenter and can call back into it.
        model = new HiAppInteractorImpl(this);
    }

    @Override
    public void createTask(Context context, String cardId, TaskJsonEntityFastJson args) {
        if (model != null) {
            // args must be non-null because every field is read from it without a check; hasalarm
            // becomes a boolean, true only when it equals 1.
            model.createTask(context,
                    1,
                    cardId,
                    args.getTaskid(),
                    args.getTitle(),
                    args.getDescription(),
                    "",
                    args.getStarttime(),
                    args.getEndtime(),
                    args.getHasalarm() == 1,
                    args.getAlarmminutes());
        }
    }

    @Override
    public void enterMeeting(Context context, long cid, long topicId) {
        if (model != null) {
            model.enterMeeting(context, cid, topicId);
        }
    }

    @Override
    public void openChat(Context context, long baiduid, long uid, long cid, String info) {
        if (model != null) {
            model.openChat(context, baiduid, uid, cid, info);
        }
    }

    @Override
    public void dismissPopup(Context context) {
        if (model != null) {
            model.dismissPopup(context);
        }
    }

    /**
     * Holds the presenter only weakly, so a delayed message still in the queue does not keep it
     * alive; if it has been collected, the message is dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<WebAppPresenterImpl> presenterRef;

        MessageHandler(WebAppPresenterImpl presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebAppPresenterImpl presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }
            presenter.handleMessage(msg);
        }
    }

    //处理消息
    void handleMessage(Message msg) {
        switch (msg.what) {
            case LOAD_URL_FINISH:
                view.hideDownloadingAndReload();
                model.reloadResource(null);
                break;
            case REDOWNLOAD_ZIP_FILE:
                view.showDownloadingToBlockUI(2);
                model.reloadResource(null);
                break;
            case SHOW_PROGRESS:
                // A non-null obj is cast to String, so any other object type would throw
                // ClassCastException.
                if (msg.obj != null) {
                    view.showLoadingProgress((String) msg.obj, true);
                } else {
                    view.showLoadingProgress(true);
                }
                break;
            case HIDE_PROGRESS:
                // Removing the pending delayed SHOW_PROGRESS keeps the spinner from appearing
                // after the hide for a page that finished within the delay.
                mHandler.removeMessages(SHOW_PROGRESS);
                view.hideLoadingProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void hideLoadingProgress() {
        // The hide is posted rather than run directly so it runs on the handler thread, in order
        // after messages already queued.
        mHandler.sendEmptyMessage(HIDE_PROGRESS);
    }

    @Override
    public void onAuthedStateChanged() {
        if (model != null) {
            model.onAuthedStateChanged();
        }
    }

    @Override
    public void onPageFinished(HiWebView view, String url) {
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.loadURL,
                "[END]load URL finish.");
        mHandler.sendEmptyMessage(HIDE_PROGRESS);

        // If getJsCore returns null or an empty string, isInjected stays false and the next
        // onPageFinished tries again.
        if (!isInjected) {
            WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.loadJS,
                    "[START]init js core");

            String juiceUrl = JsCoreManager.getInstance().getJsCore();
            if (juiceUrl != null && juiceUrl.length() > 0) {
                // view here is the HiWebView parameter, which shadows the presenter's WebAppView
                // field.
                view.loadUrl("javascript:" + juiceUrl);
                isInjected = true;
            }
            WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.loadJS,
                    "[END]init js core finish.");
        }

        // Logs are reported once, then logging is switched off.
        if (WebAppLogger.isEnabled()) {
            WebAppLogger.uploadLogs("WebAppLog");
            WebAppLogger.setEnabled(false);
        }
    }

    @Override
    public void onPageStarted(HiWebView view, String url, Bitmap favicon) {
        // isInjected is cleared only when a new delayed show is scheduled; if a show is already
        // pending or visible, both are left as they are.
        if (!mHandler.hasMessages(SHOW_PROGRESS) && !this.view.isProgressShown()) {
            // The delay is 2 * 1000L = 2000 milliseconds.
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 2 * 1000L);
            isInjected = false;
        }
    }

    @Override
    public String resolveUrl(String baseUrl, String url, String offlineRootPath) {
        // The do-while(false) acts as a single block: each case either returns early or falls
        // through to the final return of an empty string.
        do {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            if ((url.toLowerCase(Locale.US).startsWith("http://")) ||
                    (url.toLowerCase(Locale.US).startsWith("https://")) ||
                    (url.toLowerCase(Locale.US).startsWith("file:"))) {
                return url;
            }
            // A relative url cannot be resolved without a base, so it yields an empty string.
            if (TextUtils.isEmpty(baseUrl)) {
                return "";
            }
            String absBaseUrl = WebAppUtils.getAbsoluteBaseUrl(baseUrl, offlineRootPath);
            if (baseUrl.toLowerCase(Locale.US).startsWith("file:")) {
                // The base and the relative url are joined with the platform separator before
                // normalizing, e.g. base directory plus "/" plus "img/a.png".
                String finalUrl = Digest.normalizePath(absBaseUrl + File.separator + url, true);
                if (finalUrl.toLowerCase(Locale.US).startsWith("file:")) {
                    return finalUrl;
                }
                // If the normalized result has lost its file: scheme, it is prefixed with
                // offlineRootPath, or with the default resource path when that is empty.
                return (TextUtils.isEmpty(offlineRootPath) ? WEBAPP_RESOURCE_PATH :
                        offlineRootPath) + finalUrl;
            }
            if ((baseUrl.toLowerCase(Locale.US).startsWith("http://")) ||
                    (baseUrl.toLowerCase(Locale.US).startsWith("https://"))) {
                try {
                    URI baseUri = new URI(absBaseUrl);
                    int index = url.indexOf("?");
                    if (index != -1) {
                        URL absURL = baseUri.resolve(url.substring(0, index)).toURL();
                        return absURL.toString() + url.substring(index);
                    }
                    URL absURL = baseUri.resolve(url).toURL();
                    return absURL.toString();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Relative path into an absolute path occurs exception");
                }
            }
        } while (false);
        return "";
    }

    @Override
    public String getOfflinePath(String hiURL) {
        if (model != null) {
            return model.getOfflinePath(hiURL);
        }
        return "";
    }

    @Override
    public boolean saveAccount(String baiduId, String name) {
        if (model != null) {
            if (model.saveAccount(baiduId, name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getLoginInfo(Context context, String baiduId, String name) {
        if (model != null) {
            return model.getLoginInfo(context, baiduId, name);
        }
        return "";
    }

    @Override
    public void showShareDialog(Context context, String title, String content) {
        if (model != null) {
            model.showShareDialog(context, 1, title, content);
        }
    }
}
