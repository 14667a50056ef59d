/*
 * Acts as the web view's client callback: it turns page events, JavaScript dialogs, prompt
 * commands, auth and certificate requests, URL navigation and file-upload requests into app
 * behaviour. Page lifecycle events and request interception go to the WebViewPresenter given at
 * construction, and its onJsPrompt gets the first chance at every prompt. File uploads are stored
 * as pending callbacks, handed to the UploadCallback, and then served by a system picker, the
 * camera or the gallery, launched with request codes 1, 2 and 3. The host later passes that code
 * and the result Intent to getResultUri to get the Uri to deliver. Between launch and result, the
 * camera file path and compression target are kept in fields, so the two steps must run on the
 * same instance.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.activities.album.PreviewWebImageDetails;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.text.StringHelper;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.web.url.UrlHelper;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.DialogManager.DialogCallback;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.WebPageRouter;
import com.baidu.hi.proxy.manager.ProxyChecker;
import com.baidu.hi.proxy.manager.ProxyManager;
import com.baidu.hi.qr.R;
import com.baidu.hi.utils.FileHelper;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.WebAppLogReport;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.WebViewCallback;
import com.baidu.hi.webapp.utils.JsPromptResult2;
import com.baidu.hi.webapp.utils.WebAppUtils;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient.CustomViewCallback;
import com.baidu.webkit.sdk.WebChromeClient.FileChooserParams;
import com.baidu.webkit.sdk.WebResourceResponse;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * WebView客户端
 */
@SuppressLint("NewApi")
public class WebChromePresenter implements WebViewCallback {
    private static final String TAG = WebChromePresenter.class.getSimpleName();
    /**
     * Receives forwarded page events, intercepted requests and prompt commands; several callbacks
     * still check it for null even though the constructor reads the activity from it.
     */
    private final WebViewPresenter listener;
    /**
     * Taken from the listener once at construction, so all dialogs and launched activities are
     * tied to that activity.
     */
    private final Activity activity;
    /**
     * Null when the single-argument constructor is used, and then both file-chooser entry points
     * decline the request.
     */
    private final UploadCallback fileChooserCallback;

    /**
     * Pending single-Uri upload callback from openFileChooser; only given null here, on cancel or
     * when storage is missing.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array upload callback from onShowFileChooser; answered with null on the same
     * paths as mUploadMessage.
     */
    ValueCallback<Uri[]> mUploadMessageFor5;

    /**
     * Empty until a camera or gallery option is picked; chosePic deletes whatever file this names
     * before opening the gallery.
     */
    String compressPath = "";
    /**
     * Target file for the compressed image. It is set to temp/<current millis>.jpg under external
     * storage each time a camera or gallery option is picked, and read by both result handlers.
     */
    String cameraTempPath = "";
    /**
     * Created lazily by selectImage and reused for every later image request.
     */
    AlertDialog dialog = null;
    /**
     * 当前显示的url,
     */
    private String currentUrl;
    /**
     * 拍照图片path
     */
    private String imagePaths;
    /**
     * 标识
     */
    private String hiAppKey;

    public WebChromePresenter(WebViewPresenter listener) {
        // Without an UploadCallback, file choosing is disabled for this instance.
        this(listener, null);
    }

    public WebChromePresenter(WebViewPresenter listener, UploadCallback fileChooserCallback) {
        this.listener = listener;
        this.activity = listener.getActivity();
        this.fileChooserCallback = fileChooserCallback;
    }

    // "gotoPublicAccountDetail",
    private void openPublicAccountDetail(long accountId, String serviceId) {
        // A locally known account is passed whole; otherwise a placeholder carrying only the id,
        // and serviceId as its name when given, is sent under the same "account" key.
        PublicAccount publicAccount = PublicAccountLogic.getInstance().getPublicAccount(accountId);
        if (publicAccount != null) {
            Bundle bundleToActivity = new Bundle();
            bundleToActivity.putSerializable("account", publicAccount);
            Intent intent = new Intent();
            intent.putExtras(bundleToActivity);
            intent.setClass(activity, PublicAccountDetail.class);
            activity.startActivity(intent);
        } else {
            publicAccount = new PublicAccount();
            publicAccount.setAccountId(accountId);
            if (serviceId != null) {
                publicAccount.setName(serviceId);
            }
            Bundle bundleToActivity = new Bundle();
            bundleToActivity.putSerializable("account", publicAccount);
            Intent intent = new Intent();
            intent.putExtras(bundleToActivity);
            intent.setClass(activity, PublicAccountDetail.class);
            activity.startActivity(intent);
        }
    }

    private Uri afterChosePic(Intent data) {
        String path = null;
        // With no activity or no data Uri, path stays null, the extension check below fails and
        // the user gets the format toast.
        if (activity != null && data.getData() != null) {
            path = FileHelper.getPathFromUri(activity, data.getData());
        }

        // The extension must be jpg, png or jpeg in any case, so "IMG.PNG" is compressed while
        // "clip.gif" is rejected with a toast and null.
        String type = FileHelper.getFileExtension(path);
        if (type != null
                && (type
                .equalsIgnoreCase("jpg") || type
                .equalsIgnoreCase("png") || type
                .equalsIgnoreCase("jpeg"))) {

            // The gallery pick is compressed into cameraTempPath, so the original picked file is
            // never the one returned.
            final File file = FileHelper.compressImage(path, cameraTempPath);
            return Uri.fromFile(file);
        } else {
            Toast.makeText(activity,
                    R.string.common_web_view_png_jpg, Toast.LENGTH_SHORT)
                    .show();
            return null;
        }
    }

    private Uri afterOpenCamera() {

        try {
            // imagePaths is the full-size photo path set by launchCamera before the camera was
            // started.
            File f = new File(this.imagePaths);
            File newFile = FileHelper.compressImage(f.getPath(), cameraTempPath);
            // The uncompressed photo is deleted once the compressed copy exists; a failed delete
            // is only logged and the upload continues.
            boolean isdelete = f.delete();
            if (!isdelete) {
                LogUtil.e(TAG, "WebApp:afterOpenCamera delete failed:" + this.imagePaths);
            }
            return Uri.fromFile(newFile);
        } catch (Exception e) {
            LogUtil.e(TAG, "WebApp::afterOpenCamera", e);
            return null;
        }
    }

    /**
     * 检查是否存在SD卡
     * @return ;
     */
    private boolean checkSDcard() {
        boolean state = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        // Only the mounted state counts; any other state shows a toast and returns false.
        if (!state) {
            Toast.makeText(activity, R.string.common_web_view_no_sdcard, Toast.LENGTH_SHORT)
                    .show();
        }
        return state;
    }

    /**
     * 获取当前网络状态
     * @return ;
     */
    // 返回值:
    // 0 无网络
    // 1 wifi
    // 2 流量
    // -1 未知
    private int getCurrentNetWorkStatus() {
        // Wi-Fi is tested before mobile data, so a connection reported as both counts as Wi-Fi.
        if (!NetworkUtil.isNetworkAvailable()) {
            return 0;
        } else if (NetworkUtil.isWifi()) {
            return 1;
        } else if (NetworkUtil.isMobileNetwork()) {
            return 2;
        } else {
            return -1;
        }

    }

    private void gotoShowPhotoActivity(String[] imagesUrls, int pos) {
        // Only the upper bound of pos is checked. The position is written twice, as "position" in
        // the bundle and as the "key_image_position" extra.
        if (imagesUrls != null && pos < imagesUrls.length) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArray("key_image_url", imagesUrls);
            bundle.putInt("position", pos);
            intent.putExtra("key_image_position", pos);
            intent.putExtras(bundle);
            intent.putExtra("start_activity_from", "start_activity_from_webview");
            intent.setClass(activity, PreviewWebImageDetails.class);
            activity.startActivity(intent);
        }
    }

    private String isBDIM(String name) {
        // Null becomes an empty string so the prompt reply built from it never carries the text
        // "null".
        String isBDIM = StringHelper.getBdim(name);
        if (isBDIM == null) {
            isBDIM = "";
        }
        return isBDIM;
    }


    /**
     * 判断是否为百度域名
     * @param url ; 域名
     * @return ; 是否为百度
     */
    private boolean isBaiduDomain(String url) {
        // An empty, null or unparsable URL counts as outside the domain.
        if (url != null && url.length() != 0) {
            try {
                URL u = new URL(url);
                if (null == u.getHost()) {
                    return false;
                }

                String host = u.getHost().toLowerCase(Locale.ROOT);
                // The host must equal the fixed domain or end with a dot plus it, so "m.<domain>"
                // matches but "x<domain>" does not; the host is lower-cased with the ROOT locale
                // so mixed-case hosts still match.
                return host.equals("baidu.com") || host.endsWith(".baidu.com");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void selectImage() {

        // Without external storage both pending upload callbacks get null at once, so the page is
        // not left waiting for a file.
        if (!checkSDcard()) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            if (mUploadMessageFor5 != null) {
                mUploadMessageFor5.onReceiveValue(null);
            }
            return;
        }

        if (dialog == null) {

            // Item order is significant: the click handler maps index 0 to camera, 1 to gallery
            // and 2 to cancel.
            String[] selectPicTypeStr = {
                    activity.getResources().getString(R.string.common_web_view_camera),
                    activity.getResources().getString(R.string.common_web_view_image),
                    activity.getResources().getString(R.string.common_web_view_cancel)
            };

            // 对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    switch (which) {
                        case 0:
                            // Dismiss, not cancel, is used here, so the cancel listener does not
                            // answer the upload with null; the answer comes later through
                            // getResultUri.
                            WebChromePresenter.this.dialog.dismiss();
                            launchCamera();
                            break;
                        case 1:
                            WebChromePresenter.this.dialog.dismiss();
                            chosePic();
                            break;
                        case 2:
                            // Cancel fires the cancel listener below, which sends null to any
                            // pending upload callback.
                            if (WebChromePresenter.this.dialog != null && WebChromePresenter.this.dialog.isShowing()) {
                                WebChromePresenter.this.dialog.cancel();
                            }
                            return;
                        default:
                    }

                    // These paths are computed after the camera or gallery launch call returns,
                    // and before its result comes back to be read by afterOpenCamera or
                    // afterChosePic.
                    compressPath = Environment.getExternalStorageDirectory()
                            .getPath() + "/BaiduHi/temp";
                    new File(compressPath).mkdirs();
                    compressPath = compressPath + File.separator + "compress.jpg";

                    cameraTempPath = Environment.getExternalStorageDirectory().getPath()
                            + "/BaiduHi/temp";
                    new File(cameraTempPath).mkdirs();
                    // The millisecond timestamp gives every pick its own compressed file name,
                    // e.g. temp/1700000000000.jpg.
                    cameraTempPath = cameraTempPath
                            + File.separator + String.valueOf(System.currentTimeMillis())
                            + ".jpg";

                }
            };
            builder.setItems(selectPicTypeStr, listener);

            dialog = builder.create();
        }

        // The cancel listener is set again on every show, so back-press or an outside touch also
        // answers pending uploads with null.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                if (mUploadMessageFor5 != null) {
                    mUploadMessageFor5.onReceiveValue(null);
                }
            }
        });
        dialog.show();
    }


    /**
     * 获取屏幕宽度
     * @return ;
     */
    public int getScreenWidth() {
        return NetworkUtil.getScreenWidth(HiApplication.context);
    }

    /**
     * 开启相机拍照
     */
    void launchCamera() {
        // With no camera the method returns quietly and starts no activity.
        if (!ImageUtil.isCameraAvailable(activity)) {
            return;
        }

        // The photo goes to temp/<current millis>.jpg under external storage; an existing file of
        // that name is deleted, and otherwise the temp folder is created.
        File file = new File(Environment.getExternalStorageDirectory(),
                "/BaiduHi/temp/" + System.currentTimeMillis()
                        + ".jpg");
        if (file.exists()) {
            file.delete();
        } else {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }

        this.imagePaths = file.getAbsolutePath();
        // The camera app gets a content Uri from the FileProvider with the authority "<package
        // name>.fileprovider", plus read permission, rather than a raw file path.
        Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 2 routes this result to afterOpenCamera in getResultUri.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 获取ResultUri
     *
     * @param reqcode ;
     * @param data ;
     * @return ;
     */
    public Uri getResultUri(int reqcode, Intent data) {
        Uri resultUri = null;

        // The codes match the launches: 1 is the plain system picker, whose Uri is passed through
        // unchanged; 2 is the camera; 3 is the gallery. Any other code gives null.
        switch (reqcode) {
            case 1:
                resultUri = data.getData();
                break;
            case 2:
                resultUri = afterOpenCamera();
                break;
            case 3:
                resultUri = afterChosePic(data);
                break;
            default:
                break;
        }

        LogUtil.i(TAG, "WebApp::getResUri original uri:" + ((resultUri != null) ? resultUri : ""));
        return resultUri;
    }

    /**
     * 从相册选取头像
     */
    void chosePic() {
        // compressPath still names the file from the previous pick (or is empty the first time),
        // because it is only updated after this launch returns.
        FileHelper.deleteFile(compressPath);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(intent, null);
        // Request code 3 routes this result to afterChosePic, which accepts only jpg, png and
        // jpeg.
        activity.startActivityForResult(wrapperIntent, 3);
    }


    // ------------------- WebViewCallback ---------------------------

    @Override
    public Activity getActivity() {
        return activity;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    @Override
    public View getVideoLoadingProgressView() {
        LogUtil.d(TAG, "WebApp::getVideoLoadingProgressView");
        // Returning null leaves the web view with no custom video-loading view.
        return null;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.e(TAG, "WebApp::onConsoleMessage msg = " + consoleMessage.message());
        // Returning false lets the web view handle the console message as well after it is logged.
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        LogUtil.d(TAG, "WebApp::onGeolocationPermissionsShowPrompt: " + origin);
        askForLocation(activity, origin, callback);
    }

    /** Asks the user whether origin may have the location; a dialog closed unanswered denies it. */
    public static void askForLocation(Activity activity, final String origin, final GeolocationPermissions.Callback callback) {
        // The one-element array lets the inner callbacks share a flag, so the callback is invoked
        // exactly once even if both a button and the dismiss listener fire.
        final boolean[] answered = {false};
        DialogManager.getInstance().showDialog(activity, "", origin + " 请求获取您的位置信息", "拒绝", "允许", new DialogCallback() {
            @Override
            public boolean leftLogic() {
                answered[0] = true;
                // The last false asks that the decision not be retained, so the origin is asked
                // again next time.
                callback.invoke(origin, false, false);
                return true;
            }

            @Override
            public boolean rightLogic() {
                answered[0] = true;
                callback.invoke(origin, true, false);
                return true;
            }
        }, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!answered[0]) {
                    answered[0] = true;
                    callback.invoke(origin, false, false);
                }
            }
        });
    }

    @Override
    public boolean onHideCustomView() {

        LogUtil.d(TAG, "WebApp::onHideCustomView");
        return false;
    }

    @Override
    public boolean onJsAlert(HiWebView view, String url, final String message, final JsResult result) {
        LogUtil.d(TAG, "WebApp::onJsAlert");
        try {
            // The JavaScript result is always settled through this dialog, and returning true
            // tells the web view not to show its own alert.
            DialogManager.getInstance().showDialog(activity, "", message, "取消", "确定", new DialogCallback() {
                @Override
                public boolean leftLogic() {
                    // Both buttons map to a JsResult call; the page's alert() waits until one of
                    // them or the dismiss listener runs.
                    result.cancel();
                    return true;
                }

                @Override
                public boolean rightLogic() {
                    result.confirm();
                    return true;
                }
            }, new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // 防止返回键的时候jsalert页面无反应，导致页面卡死
                    result.cancel();
                }
            });
        } catch (Exception e) {
            // A failure to show the dialog is only printed, and true is still returned.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(HiWebView view, String url, String message, JsResult result) {

        LogUtil.d(TAG, "WebApp::onJsBeforeUnload arg1: " + url);
        // False lets the web view handle beforeunload itself.
        return false;
    }

    @Override
    public boolean onJsConfirm(HiWebView view, String url, String message, final JsResult result) {
        LogUtil.d(TAG, "WebApp::onJsConfirm");
        // The answered flag keeps the dismiss listener from cancelling after a button has already
        // confirmed or cancelled.
        final boolean[] answered = {false};
        DialogManager.getInstance().showDialog(activity, "", message, "取消", "确定", new DialogCallback() {
            @Override
            public boolean leftLogic() {
                answered[0] = true;
                result.cancel();
                return true;
            }

            @Override
            public boolean rightLogic() {
                answered[0] = true;
                result.confirm();
                return true;
            }
        }, new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 防止返回键的时候页面无反应，导致页面卡死
                if (!answered[0]) {
                    answered[0] = true;
                    result.cancel();
                }
            }
        });
        // True means this dialog owns the JsResult; the page's confirm() blocks until it is
        // settled.
        return true;
    }

    @Override
    public boolean onJsPrompt(HiWebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The presenter sees every prompt first; if it reports the prompt handled, none of the
        // commands below are checked.
        if (listener != null) {
            boolean exWork = listener.onJsPrompt(view, url, message, defaultValue, new JsPromptResult2(result));
            if (exWork) {
                return true;
            }
        }

        // Commands arrive as comma-separated text, "baiduhi,<command>,<args...>", split on every
        // comma, so strs[1] is the command and arguments start at strs[2].
        if (message != null && message.startsWith("baiduhi")) {
            String strs[] = message.split(",");
            if (strs.length >= 2) {

                switch (strs[1]) {
                    case "gotoPublicAccountDetail":
                        // This command only runs for pages on the checked domain and needs exactly
                        // one argument, e.g. "baiduhi,gotoPublicAccountDetail,12345" opens account
                        // 12345.
                        if (!isBaiduDomain(url)) {
                            return false;
                        }
                        if (strs.length != 3) {
                            return false;
                        }
                        try {
                            long id = Long.parseLong(strs[2]);
                            openPublicAccountDetail(id, null);
                            result.confirm();
                            return true;
                        } catch (Exception e) {
                            // A non-numeric id falls here and returns false, leaving the prompt to
                            // the web view's default handling.
                            return false;
                        }
                    case "bdPassportFail":
                        // Unlike the other commands this one breaks out of the switch after
                        // notifying the presenter, so the method returns false and the result is
                        // not confirmed here.
                        if (!isBaiduDomain(url)) {
                            return false;
                        }

                        if (listener != null) {
                            listener.loginPassportNormal();
                        }
                        break;
                    case "getHtml":
                        // The page content comes in defaultValue and the share type in strs[2],
                        // e.g. "baiduhi,getHtml,2" with the HTML as default text calls
                        // menuShare(2, html, url).
                        if (strs.length != 3) {
                            return false;
                        }
                        if (defaultValue == null || defaultValue.length() <= 0) {
                            return false;
                        }

                        try {
                            int type = Integer.valueOf(strs[2]);
                            if (listener != null) {
                                listener.menuShare(type, defaultValue, url);
                            }

                            // The reply is an empty string; only the side effect in menuShare
                            // matters to the page.
                            result.confirm("");
                            return true;

                        } catch (Exception e) {
                            return false;
                        }
                    case "getCurrentNetWorkStatus":
                        // No arguments allowed; the reply is the status code as text, e.g. "1" on
                        // Wi-Fi.
                        if (strs.length != 2) {
                            return false;
                        }

                        try {
                            int currNetStatus = getCurrentNetWorkStatus();
                            result.confirm("" + currNetStatus);
                            return true;

                        } catch (Exception e) {
                            return false;
                        }
                    case "isBDIM":
                        // Off-domain pages get an empty reply rather than false, so the prompt is
                        // still consumed and no native dialog appears.
                        if (!isBaiduDomain(url)) {
                            result.confirm("");
                            return true;
                        }
                        if (strs.length != 3) {
                            return false;
                        }
                        try {
                            // The answer for strs[2] comes back as text, or an empty string when
                            // there is none.
                            String strBDIM = isBDIM(strs[2]);
                            result.confirm("" + strBDIM);
                            return true;

                        } catch (Exception e) {
                            return false;
                        }
                    case "setPublicAccountId":
                        if (!isBaiduDomain(url)) {
                            return false;
                        }
                        if (strs.length != 3) {
                            return false;
                        }
                        try {
                            // The id is passed to the presenter only when it parses as a long;
                            // otherwise the method returns false.
                            long publicAccountId = Long.parseLong(strs[2]);
                            if (listener != null) {
                                listener.setPublicAccountId(publicAccountId);
                            }
                            result.confirm();
                            return true;
                        } catch (Exception e) {
                            return false;
                        }
                    case "gotoShowPhotoActivity":
                        if (!isBaiduDomain(url)) {
                            return false;
                        }

                        String[] imagesUrls;

                        // At least a position and one image URL are required, e.g.
                        // "baiduhi,gotoShowPhotoActivity,1,a.jpg,b.jpg" gives pos 1 and images
                        // [a.jpg, b.jpg].
                        if (strs.length < 4) {
                            return false;
                        } else {

                            try {
                                int length = strs.length;
                                if ((length - 3) <= 0) {
                                    return false;
                                }
                                // Everything from index 3 to the end is copied as image URLs, so
                                // length minus 3 is always at least 1 here.
                                imagesUrls = new String[length - 3];
                                int pos = Integer.parseInt(strs[2]);
                                System.arraycopy(strs, 3, imagesUrls, 0, imagesUrls.length);
                                gotoShowPhotoActivity(imagesUrls, pos);
                                result.confirm();
                                return true;

                            } catch (Exception e) {
                                return false;
                            }
                        }
                    default:
                        break;
                }
            }
        }

        // False for unknown commands and non-matching prompts lets the web view show its default
        // prompt.
        return false;
    }

    @Override
    public void onPageFinished(HiWebView view, String url) {
        LogUtil.d(TAG, "WebApp::onPageFinished url : " + url);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPageStarted(HiWebView view, String url, Bitmap favicon) {
        LogUtil.d(TAG, "WebApp::onPageStarted url : " + url);
        // These settings are set again on every page start: text zoom is fixed at 100 percent,
        // password saving is off and DOM storage is on.
        if (view != null) {
            view.getSettings().setTextZoom(100);
            view.getSettings().setSavePassword(false);
            view.getSettings().setDomStorageEnabled(true);
        }
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onProgressChanged(HiWebView view, int newProgress) {
        LogUtil.d(TAG, "WebApp::onProgressChanged newProgress: " + newProgress);
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedError(HiWebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e(TAG,
                "WebApp::onReceivedError errorCode: " + errorCode + " description: " + description + " failingUrl: "
                        + failingUrl);
        // Only the error code is recorded for reporting; the page load itself is not changed here.
        WebAppLogReport.getInstance().setHttpCode(errorCode);
    }

    @Override
    public void onReceivedHttpAuthRequest(HiWebView view, HttpAuthHandler handler, String host, String realm) {

        LogUtil.d(TAG, "WebApp::onReceivedHttpAuthRequest");
        ProxyChecker authInfo = ProxyManager.getInstance().getProxyChecker();
        // Credentials are given only when the challenge's host and realm match the local proxy;
        // every other auth request is refused.
        if (authInfo != null && authInfo.matchesLocalProxy(host, realm)) {
            UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
            // The user name is the current user's imid, or an empty string when no user is signed
            // in, and the password is the device id.
            handler.proceed((userInfo == null ? "" : userInfo.imid) + "", PreferenceUtil.getDeviceId());
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedSslError(HiWebView view, SslErrorHandler handler, SslError error) {
        LogUtil.d(TAG, "WebApp::onReceivedSslError : " + error.toString());
        // 证书校验失败，取消加载
        if (handler != null) {
            // Every certificate error cancels the load; there is no path that proceeds.
            handler.cancel();
        }
    }

    @Override
    public void onReceivedTitle(HiWebView view, String title, String url) {
        LogUtil.d(TAG, "WebApp::onReceivedTitle title: " + title);
        if (listener != null) {
            listener.onReceivedTitle(view, title, url);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        LogUtil.d(TAG, "WebApp::onShowCustomView: " + requestedOrientation);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        LogUtil.d(TAG, "WebApp::onShowCustomView");
    }

    @Override
    public boolean onShowFileChooser(HiWebView view, ValueCallback filePathCallback,
                                     FileChooserParams fileChooserParams) {

        // Returning false when there is no UploadCallback leaves the chooser request to the web
        // view.
        if (fileChooserCallback == null) {
            return false;
        }
        LogUtil.d(TAG, "WebApp::onShowFileChooser");
        fileChooserCallback.setUploadMessageFor5(filePathCallback);
        // The callback is saved both on the UploadCallback, which delivers the eventual result,
        // and here, so cancel paths can answer it with null.
        mUploadMessageFor5 = filePathCallback;
        boolean image = false;
        if (fileChooserParams.getAcceptTypes() != null) {
            // If any accepted type starts with "image/", the camera/gallery dialog is used instead
            // of the system picker.
            for (String acceptType : fileChooserParams.getAcceptTypes()) {
                if (acceptType != null && acceptType.startsWith("image/")) {
                    image = true;
                    break;
                }
            }
        }
        if (image) {
            this.selectImage();
            return true;
        }
        String type = fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0 && !TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0]) ? fileChooserParams.getAcceptTypes()[0] : "*/*";
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        // Request code 1 makes getResultUri return the picked Uri unchanged.
        activity.startActivityForResult(Intent.createChooser(i, activity.getResources().getString(R.string.common_web_view_select)), 1);
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback uploadFile, String acceptType, String capture) {

        if (fileChooserCallback == null) {
            return;
        }

        LogUtil.d(TAG, "WebApp::openFileChooser: " + acceptType + " | " + capture);
        fileChooserCallback.setUploadMessage(uploadFile);
        mUploadMessage = uploadFile;

        // Older single-file entry point; it applies the same image-versus-other split as
        // onShowFileChooser, but with one accept type.
        if (acceptType != null && acceptType.startsWith("image/")) {
            this.selectImage();
            return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty or null accept type widens the picker to all types.
        if (TextUtils.isEmpty(acceptType)) {
            i.setType("*/*");
        } else {
            i.setType(acceptType);
        }
        activity.startActivityForResult(Intent.createChooser(i, activity.getResources().getString(R.string.common_web_view_select)), 1);
    }

    /**
     * if返回null，则说明仍由webview自行进行资源抓取
     * else 返回新construct的WebResourceResposne，自行添加resource的返回值之类的信息
     * 文字信息的编码格式可以选择直接以string形式出入，或者通过stream的方式，
     * 鉴于性能方面的考量，如果要上传的信息比较短，比如常规的html之类，选用string。
     * 如果较大，比如图片之类，选用二进制stream方式
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(HiWebView view, String sourceUrl) {
        // Null means the web view fetches the resource itself; any response comes only from the
        // presenter.
        if (listener != null) {
            return listener.shouldInterceptRequest(view, sourceUrl);
        }
        return null;
    }

    /**
     * 拦截按键的点击，比如后退键，菜单键，等等
     * return false 继续交由浏览器处理，true，自行处理
     */
    @Override
    public boolean shouldOverrideKeyEvent(HiWebView view, KeyEvent event) {
        LogUtil.d(TAG, "WebApp::shouldOverrideKeyEvent key code: " + event.getKeyCode());
        // No keys are taken here; false always leaves the key event to the web view.
        return false;
    }

    /**
     * url穿透，浏览器会自行判断，是否交由hibrowser这层自行处理这个url
     * 交由自行处理的话，比如根据具体url，弹出对应的功能接口，部分网页
     * 跳转的情况可能会暂停回调{@link #onPageStarted(HiWebView, String, Bitmap)}
     * 等方法，比如在打开数据流或者弹出功能接口前，再触发上面提到的onPageStarted等
     *
     * @return return true 说明由自己处理，false 说明web自行处理
     */
    @Override
    public boolean shouldOverrideUrlLoading(HiWebView view, String url) {
        LogUtil.d(TAG, "WebApp::shouldOverrideUrlLoading url : " + url);
        // HTTP(S) links are reloaded by the view itself with app headers, and true stops the web
        // view's own navigation.
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            // currentUrl is updated only for http(s) and file URLs, before the prefix check below,
            // so it also tracks the pages that are left to the web view.
            currentUrl = url;
            if (!TextUtils.isEmpty(url)) {
                // 打页面统计
                WebPageRouter.getInstance().recordPageVisit(activity, UrlHelper.toStatisticUrl(url));
            }

            // These four fixed URL prefixes return false, so the web view loads them itself
            // without the app headers, app key or proxy check.
            if (url.startsWith("https://www.baifubao.com/api/0/pay/0/wapreservable/")
                    || url.startsWith("https://baifubao.baidu.com/jump")
                    || url.startsWith("https://fanka.baifubao.com/jump?")
                    || url.startsWith("https://fanka.baifubao.com/fanka/0/wap?channel_no=CH1001")) {
                return false;
            }

            // An app key is appended only when hiAppKey is non-empty and the URL does not already
            // carry one.
            if (!WebAppUtils.containsAppKey(url) && !TextUtils.isEmpty(hiAppKey)) {
                url = WebAppUtils.appendAppKey(getActivity(), url);
            }

            // 确保浏览器加载的是新的代理host
            ProxyManager.getInstance().checkAndApplyProxy(getActivity(), url, false);

            // The headers are built from the possibly rewritten URL, after the proxy has been
            // applied.
            view.loadUrl(url, UrlHelper.getHeaders(url, true));
            return true;
        } else if (url != null && url.startsWith("file://")) {
            currentUrl = url;
            // Local file URLs are loaded without extra headers.
            view.loadUrl(url);
            return true;
        } else if (url != null && url.startsWith("tel:")) {
            try {
                // Dashes and spaces are removed before dialing, e.g. "tel:010-1234 5678" becomes
                // "tel:01012345678"; failures are logged and the link is still consumed.
                String tel = url.replace("-", "").replace(" ", "");
                SystemIntentUtil.startTelDial(activity, tel);
                return true;
            } catch (Exception e) {
                LogUtil.e("", "Exception", e);
                return true;
            }
        } else if (url != null && url.startsWith("mailto:")) {

            try {
                SystemIntentUtil.startViewMail(activity, url);
                return true;
            } catch (Exception e) {
                LogUtil.e("", "Exception", e);
                return true;
            }
        } else if (url != null && url.startsWith("smsto:")) {
            try {
                SystemIntentUtil.startSendSms(activity, url, null);
                return true;
            } catch (Exception e) {
                LogUtil.e("", "Exception", e);
                return true;
            }
        } else {
            // 防止url出现异常,直接catch并且处理掉
            try {
                // Any other scheme goes to the system as a view intent. A null url also ends here,
                // and Uri.parse throws; like a missing handler, that is logged and true is still
                // returned.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                LogUtil.e("", "Exception", e);
            }
            return true;
        }
    }

    /**
     * Implemented by the host that receives activity results, so it can deliver the Uri from
     * getResultUri to the right pending callback.
     */
    public interface UploadCallback {
        void setUploadMessage(ValueCallback<Uri> uploadFile);

        void setUploadMessageFor5(ValueCallback<Uri[]> uploadFileFor5);
    }

    public interface IntCallback {
        void onSuccess(int i);
    }

    public interface StringCallback {
        void onSuccess(String result);
    }


}
