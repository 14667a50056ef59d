/*
 * Splash screen that asks for storage and phone-state permissions and then decides where the app
 * goes next. A permission grant starts a background thread (startInitDataThread) that either
 * schedules the login screen or checks the current user's database and schedules the main screen
 * or a splash ad. Those decisions come back as messages to UiHandler, which hands them to
 * handleMessages on the main thread. The isCallIntercept flag, set by SKIP_ADVIEW, stops the ad
 * from showing and stops the main-screen navigation. WebView setup runs on its own thread in
 * parallel with the permission flow.
 */
package com.baidu.hi.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.logic.SplashAdLogic;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.AssistantLogic;
import com.baidu.hi.logic.DatabaseEncryption;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.SplashLogic;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.utils.permission.PermissionCallback;
import com.baidu.hi.utils.permission.PermissionGroups;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.widget.ad.AdEventListener;
import com.baidu.hi.widget.ad.AdLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 启动activity
 *
 */
public class Logo extends BaseActivity implements PermissionCallback {

    private static final String TAG = "Logo";
    /**
     * Set from the display density in initLogoView; stays 0 until that runs, and it only runs when
     * the network is ready.
     */
    public static int DPI = 0;
    /**
     * Message codes dispatched by handleMessages; the raw codes 1 and 8 are handled there too, and
     * SKIP_ADVIEW is public so it can be referenced outside this class.
     */
    private static final int GOTO_GUIDE = 100;
    private static final int GOTO_LOGIN_DELAY = 101;
    private static final int GOTO_CONTACT_DELAY = 102;
    private static final int HIDE_LOGO_VIEW = 103;
    public static final int SKIP_ADVIEW = 105;
    private static final int WEB_PAGE_SHOW = 104;

    /**
     * Delay in milliseconds before the splash ad is shown; the login and main-screen delays use
     * the same 1400 as a literal.
     */
    private static final long WAIT_TIME = 1400;

    private ImageView logoImageView;

    private AdLayout mAdView;

    /**
     * Created with the activity and handed to the base class through initHandler, so every
     * scheduled message passes through this one handler.
     */
    private final Logo.UiHandler mUiHandler = new Logo.UiHandler(this);

    /**
     * Empty override: fling results are ignored on this screen.
     */
    @Override
    protected void checkFling(int flingResult) {
    }

    /**
     * Empty override; this screen requests its permissions itself through PermissionHelper in
     * onCreate and onRestart.
     */
    @Override
    protected void checkBootPermission() {
    }

    /**
     * Once true it is never reset: GOTO_CONTACT_DELAY no longer opens MainActivity, WEB_PAGE_SHOW
     * no longer shows the ad, and a finished ad no longer calls finishSplash.
     */
    boolean isCallIntercept = false;

    /**
     * Guards startup so that a second grant does not initialise directories or start the data
     * thread again, for example after the onRestart request.
     */
    private boolean startupStarted = false;

    @Override
    public void finish() {

        // Routes every finish through the base class's cleanFinish instead of the normal
        // Activity.finish.
        LogUtil.i(TAG, "SplashLogic::finish " + getClass().getName());
        super.cleanFinish();
    }

    /**
     * Holds the activity weakly so delayed messages do not keep a destroyed splash alive; a
     * message is dropped if the activity is gone or is not a Logo.
     */
    static class UiHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        UiHandler(final Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            Activity activity = activityRef.get();
            if (activity instanceof Logo) {
                ((Logo) activity).handleMessages(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.disableRestartHeartbeat();
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "SplashLogic::NOW_USER::CipherDB::onCreate");

        PreferenceUtil.setAppQuitStatus(0);
        setSwipeBackEnable(false);

        // The result comes back through onPermissionGranted or onPermissionDenied; startup
        // continues only when both groups are granted.
        PermissionHelper.PermissionRequest.with(this)
                .addPermissions(new String[][]{PermissionGroups.STORAGE,
                        PermissionGroups.PHONE_STATE})
                .callback(this)
                .showDeniedTip(true)
                .request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logoImageView.setImageDrawable(null);
        HiApplication.getInstance().unregisterBus(this);
        LogUtil.d(TAG, "SplashLogic::CipherDB::onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d(TAG, "NOW_USER::CipherDB::onRestart");
        // Asks again when the user comes back to this screen; startupStarted keeps a second grant
        // from repeating startup.
        PermissionHelper.PermissionRequest.with(this)
                .addPermissions(new String[][]{PermissionGroups.STORAGE,
                        PermissionGroups.PHONE_STATE})
                .callback(this)
                .showDeniedTip(true)
                .request();
    }

    @Override
    protected void onResume() {
        super.disableRefreshCaches();
        super.onResume();
    }

    @Override
    public void startActivity(final Intent intent) {
        super.cleanStartActivity(intent);
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        super.orignalStartActivityForResult(intent, requestCode);
    }


    /**
     * Deletes the two WebView databases, ignoring any exception, then the webcache folder under
     * files and the webviewCache and app_webview folders under cache, when they exist.
     */
    private void clearWebViewCache() {
        try {
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
        LogUtil.w(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        LogUtil.w(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        // 删除webview缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        // 删除webview缓存目录
        File fileDir = new File(getCacheDir().getAbsolutePath() + "/app_webview");
        if (fileDir.exists()) {
            deleteFile(fileDir);
        }
        // 删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Recursive delete: the children of a folder are removed first so the folder is empty when it
     * is deleted itself; the results of delete are ignored.
     */
    private void deleteFile(File file) {

        LogUtil.d(TAG, "delete file path=" + file.getAbsolutePath());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            LogUtil.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.logo;
    }

    @Override
    protected void initView(final Context ct) {
        //页面 open logo.xml
        logoImageView = (ImageView) findViewById(R.id.logo_image);
        mAdView = (AdLayout) findViewById(R.id.adview);
    }


    @Override
    protected void initParam(final Context ct) {

        // Without network the logo image is never set here and DPI keeps its old value.
        if (HiApplication.getInstance().isReadyForNetwork()) {
            initLogoView();
        }
        // Started here so the WebView warms up while the permission and login checks run.
        startInitializeWebViewThread();
    }

    @Override
    protected void initListener(final Context ct) {
    }

    @Override
    protected Handler initHandler() {
        return mUiHandler;
    }

    /**
     * Keeps the login and database checks off the main thread; their results return through
     * mUiHandler.
     */
    private void gotoNextActivity() {
        Thread t = new Thread() {
            @Override
            public void run() {
                LogUtil.d(TAG, "CipherDB::gotoNextActivity");
                startInitDataThread();
            }
        };
        t.start();
    }

    void handleMessages(final Message msg) {
        if (msg == null) {
            LogUtil.e(TAG, "Logo handle null msg! ");
            return;
        }

        switch (msg.what) {
            case SKIP_ADVIEW:
                isCallIntercept = true;
                if (null != mAdView) {
                    mAdView.skip();
                }

                break;
            case GOTO_GUIDE:
                gotoGuide();
                break;

            case GOTO_CONTACT_DELAY:
                // Unsupported devices go to the guide unless SKIP_GUIDE_FLAG is 1, with the
                // WebView cache cleared first.
                if (MiscUtils.isNotSupported(Logo.this) && Constant.SKIP_GUIDE_FLAG != 1) {
                    clearWebViewCache();
                    mUiHandler.sendEmptyMessage(GOTO_GUIDE);
                    break;
                }
                // Resetting the foreground flag means a later pass through checkAndDoAdLogic will
                // not show the ad again.
                if (HiApplication.getInstance().isForeground()) {
                    HiApplication.getInstance().setForeground(false);
                }
                // A skipped ad leaves navigation to other code, but the log line below is still
                // written.
                if (!isCallIntercept) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                LogUtil.i(TAG, "CipherDB::go to Main");
                break;

            case GOTO_LOGIN_DELAY:
                if (MiscUtils.isNotSupported(Logo.this) && Constant.SKIP_GUIDE_FLAG != 1) {
                    clearWebViewCache();
                    mUiHandler.sendEmptyMessage(GOTO_GUIDE);
                    break;
                }
                if (HiApplication.getInstance().isForeground()) {
                    HiApplication.getInstance().setForeground(false);
                }
                // Unlike the main-screen case, the login navigation ignores isCallIntercept.
                startActivity(new Intent(this, Login.class));
                finish();
                LogUtil.i(TAG, "CipherDB::go to Login");
                break;

            case HIDE_LOGO_VIEW:
                logoImageView.setVisibility(View.GONE);
                break;

            // After a kickout or a failure, the pending navigations are cancelled and the whole
            // startup decision runs again on a new thread.
            case 8: // 被挤下线
                LogUtil.e(TAG, "CipherDB::LOGIN_KICKOUT");
                mUiHandler.removeMessages(GOTO_LOGIN_DELAY);
                mUiHandler.removeMessages(GOTO_CONTACT_DELAY);
                gotoNextActivity();
                break;

            case 1: // 操作失败
                LogUtil.e(TAG, "CipherDB::LOGIN_FAIL");
                mUiHandler.removeMessages(GOTO_LOGIN_DELAY);
                mUiHandler.removeMessages(GOTO_CONTACT_DELAY);
                gotoNextActivity();
                break;

            case WEB_PAGE_SHOW:
                if (!isCallIntercept) {
                    showAdView();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> permissionList, Object[] templates) {
        // Both groups must be in the granted list; a grant of only one group is ignored.
        if (!startupStarted && PermissionGroups.containsAll(permissionList, PermissionGroups.STORAGE)
                && PermissionGroups.containsAll(permissionList, PermissionGroups.PHONE_STATE)) {
            startupStarted = true;
            HiApplication.initDirectories();
            gotoNextActivity();
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissionList, Object[] templates, boolean[] showRational) {

    }

    /*
     * init config
     */
    void startInitDataThread() {
        LogUtil.d(TAG, "CipherDB::startInitDataThread.");

        HostReplacement.getInstance().start();

        // For example, if the app is in the foreground the login screen opens after 1400 ms,
        // otherwise immediately.
        if (LoginLogic.getInstance().needLogin(true)) {
            LogUtil.d(TAG, "CipherDB::need go to Login");
            mUiHandler.sendEmptyMessageDelayed(GOTO_LOGIN_DELAY
                    , HiApplication.getInstance().isForeground() ? 1400 : 0);
        } else {
            UserInfo2 user = AccountUtil.getInstance().getCurrentUser();
            // A null user, or one with an imid of 0 or below, posts no navigation message, so the
            // splash stays on screen.
            if (user == null) {
                LogUtil.e(TAG, "CipherDB::NEW_USER IS NULL WHEN GO TO MAIN!");
            }
            if (user != null && user.imid > 0) {
                // If the database check fails, the activity closes without going anywhere.
                if (!DatabaseEncryption.getInstance().checkDatabase(this, String.valueOf(user.imid))) {
                    finish();
                    return;
                }

                AssistantLogic.getInstance().prepare();

                // A true result means an ad was scheduled, and navigation is then left to the ad's
                // listener.
                if (!checkAndDoAdLogic()) {
                    LogUtil.d(TAG, "CipherDB::need go to Main");
                    //联系人开屏特殊处理，只要没网络，就隐藏logo
                    if (!HiApplication.getInstance().isReadyForNetwork()) {
                        mUiHandler.sendEmptyMessage(HIDE_LOGO_VIEW);
                    }
                    mUiHandler.sendEmptyMessageDelayed(GOTO_CONTACT_DELAY
                            , HiApplication.getInstance().isReadyForNetwork() ? 1400 : 0);
                }
            }
        }
    }

    /**
     * 进入主页面之前处理广告逻辑
     *
     * @return false 不做任何动作，继续主页面正常逻辑, true 进入这个方法，需要自己处理后面的逻辑
     */
    private boolean checkAndDoAdLogic() {
        //进入主页面之前显示广告
        boolean isHandle = false;
        // Both the foreground flag and an available ad are needed; the flag is cleared so the same
        // ad path is not taken twice.
        if (HiApplication.getInstance().isForeground()) {
            if (SplashAdLogic.getInstance().hasAd()) {
                HiApplication.getInstance().setForeground(false);
                Message msg = mUiHandler.obtainMessage(WEB_PAGE_SHOW);
                mUiHandler.sendMessageDelayed(msg, WAIT_TIME);
                isHandle = true;
            }
        }
        return isHandle;
    }

    /*
     * 进入引导页
    */
    private void gotoGuide() {
        LogUtil.i(TAG, "gotoGuide");
        startActivity(new Intent(this, Guide.class));
        finish();
    }

    /**
     * 初始化Logo页面图片
     */
    private void initLogoView() {
        LogUtil.d(TAG, "CipherDB::initLogoView");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕密度
        DPI = dm.densityDpi;
        SplashLogic.showLogo(SplashLogic.getLogoDrawable(Logo.this), logoImageView);
    }

    /**
     * 显示广告View
     */
    private void showAdView() {
        long start = System.currentTimeMillis();
        mAdView.show(SplashAdLogic.getInstance().getAd(), new AdEventListener() {
            @Override
            public void onAdFinished() {
                // When the ad ends, the splash is closed through SplashLogic unless the ad was
                // skipped.
                if (!isCallIntercept) {
                    SplashLogic.finishSplash(Logo.this);
                }
            }

            @Override
            public void onAdClicked(@NonNull String link) {
                // MainActivity is started first, so the web page for the clicked link opens on top
                // of it.
                startActivity(new Intent(Logo.this, MainActivity.class));
                finish();
                Intent intent = new Intent(Logo.this, HiAppActivity_.class);
                intent.putExtra("hi_app_url", link);
                intent.putExtra("is_root", true);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        LogUtil.d(TAG, "AdFactory Ad view init " + (System.currentTimeMillis() - start));

        // The logo fades out and the ad is reported as shown only if the ad layout actually
        // displayed it.
        if (mAdView.isAdShown()) {
            logoImageView.startAnimation(SplashLogic.createFadeOutAnimation());
            SplashAdLogic.getInstance().onAdShown();
        }

        LogUtil.d(TAG, "AdFactory Ad view show " + (System.currentTimeMillis() - start));
    }

    /**
     * 提前在子线程初始化Webview
     */
    private void startInitializeWebViewThread() {
        Thread webviewThread = new Thread() {
            @Override
            public void run() {
                // A failure here is only logged; startup does not wait for or depend on this
                // thread.
                try {
                    WebViewController.init(Logo.this);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Webview init exception. ", e);
                }
            }
        };
        webviewThread.start();
    }

}
