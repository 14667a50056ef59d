/*
 * Shows one web page inside an activity. It reads the target URL and display mode from the
 * launching intent, builds a WebViewController, and loads the page, syncing cookies and adding
 * signed headers first when the host needs them. The activity is the controller's download,
 * page-event and chrome listener, so page starts and finishes drive the refresh icon and the
 * canShare flag that gates the share menu, and every navigation passes through
 * shouldOverrideUrlLoading. Pages call back through prompt messages beginning with "baiduhi",
 * which onJsPrompt splits on commas and dispatches. File uploads keep a pending callback, launch
 * the camera or a picker, and resolve that callback in onActivityResult; bus events arrive between
 * registration in onCreate and unregistration in onDestroy.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.browser.sailor.ISailorDownloadListener;
import com.baidu.hi.BaseActivity;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.PreviewWebImageDetails;
import com.baidu.hi.bdim.BdimUtil;
import com.baidu.hi.bean.event.RefreshCookieEvent;
import com.baidu.hi.beep.BeepManager;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.event.CorpJoinEvent;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.logic.MessageManager;
import com.baidu.hi.logic.CookieLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.QrCodeLogic;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.openapis.model.QrScanResult;
import com.baidu.hi.proxy.event.WebErrorEvent;
import com.baidu.hi.proxy.event.WebFocusRefreshEvent;
import com.baidu.hi.proxy.event.WebRefreshEvent;
import com.baidu.hi.proxy.manager.ProxyManager;
import com.baidu.hi.proxy.manager.ProxyChecker;
import com.baidu.hi.proxy.manager.WhiteListManager;
import com.baidu.hi.share.ShareManager;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.CompressResult;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageCompressor;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.QrScanThread;
import com.baidu.hi.utils.ShareHelper;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.StringUtil3;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.JsBridgeManager;
import com.baidu.hi.webapp.core.webview.HiWebViewContainer;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.hi.webapp.core.webview.WebViewCallback;
import com.baidu.hi.webapp.core.webview.WebViewListener;
import com.baidu.hi.webapp.core.webview.presenters.WebChromePresenter;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.hi.widget.NaviBar;
import com.baidu.webkit.sdk.ConsoleMessage;
import com.baidu.webkit.sdk.GeolocationPermissions;
import com.baidu.webkit.sdk.HttpAuthHandler;
import com.baidu.webkit.sdk.JsPromptResult;
import com.baidu.webkit.sdk.JsResult;
import com.baidu.webkit.sdk.SslErrorHandler;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The one instance serves as download listener, web view listener and web event callback, so the
 * controller calls back into the same fields from all three roles. Those fields include
 * currentUrl, canShare, dialog and the two upload callbacks, and they are also read by the click
 * listeners and the handlers below.
 */
@SuppressLint("NewApi")
public class CommonWebView extends BaseActivity implements ISailorDownloadListener, WebViewListener, WebViewCallback {
    private static final String TAG = "CommonWebView";

    /**
     * Intent extra holding the page to open; initParam reads it in every mode.
     */
    public static final String COMMON_WEBVIEW_INTENT_URL = "common_webview_intent_url";

    /**
     * Intent extra choosing the display mode; when it is absent, initParam falls back to
     * MODE_NORMAL.
     */
    public static final String COMMON_WEBVIEW_INTENT_MODE = "common_webview_intent_mode";

    /**
     * Intent extra for the title, read only in MODE_NEW, where it is put on the navigation bar and
     * kept as the share title.
     */
    private static final String COMMON_WEBVIEW_INTENT_NAME = "common_webview_intent_name";

    /**
     * Intent extra holding a serialized share message; it is parsed only when present and
     * non-empty, otherwise shareMessage stays null.
     */
    private static final String COMMON_WEBVIEW_INTENT_SHARE = "common_webview_intent_share";

    private static final String COMMON_WEBVIEW_INTENT_IS_NAVI_VISIBLE = "common_webview_intent_is_navi_visible";

    /**
     * Intent extra carrying the public account id; when it is absent the id stays -1, which means
     * no account.
     */
    private static final String COMMON_WEBVIEW_INTENT_PUBLIC_ACCOUNT = "common_webview_intent_public_account";

    /**
     * MODE_NORMAL is the only mode that shows the bottom toolbar (optLayout) and lets
     * onReceivedTitle change the navigation bar title.
     */
    public static final int MODE_NORMAL = 0;

    /**
     * MODE_NEW takes its title from the intent and hides the bottom toolbar.
     */
    private static final int MODE_NEW = 1;

    /**
     * MODE_HIDE_NAVI hides both the navigation bar and the bottom toolbar.
     */
    private static final int MODE_HIDE_NAVI = 2;

    /**
     * Action code for the share entry in createMenu; it sits at menu position 0.
     */
    private static final int FORWARD = 0;

    private static final int SAVE = 1;

    //扫描二维码
    private static final int SCAN_QR_CODE = 2;

    /**
     * Full-size, centered layout used when onShowCustomView adds a full-screen custom view to its
     * container.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * Prefix added to URLs that lack a recognised scheme, both before opening them in a browser
     * and before parsing a host in isHostInDomain.
     */
    private final String HTTP_HEADER = "http://";

    /**
     * Page loaded at start, by the login handler and by focus refreshes; it is also the whitelist
     * key for refresh events. initParam overwrites it in every mode, so it becomes null if the URL
     * extra is missing.
     */
    String commonWebviewUrl = "http://www.baidu.com";

    /**
     * True only between onPageFinished and the next onPageStarted or load error; the share menu
     * and showPop do nothing while it is false.
     */
    boolean canShare = false;

    WebViewController mController;

    RelativeLayout commonWebviewLayout;

    RelativeLayout commonWebviewInit;

    RelativeLayout refreshHintLayout;

    /**
     * -1 means no public account. The value comes from the intent or from the page's
     * setPublicAccountId prompt, and decides whether the menu offers the account detail entry.
     */
    long publicAccountId = -1;

    /**
     * Any message sent here sets login cookies and then loads commonWebviewUrl; onCreate sends one
     * only for a logged-in user on the parent domain.
     */
    private final Handler handler = new LoginRefreshHandler(this);

    /**
     * Carries UI work posted from the web view callbacks and the one-second hide of the start-up
     * cover.
     */
    private final Handler mHandler = new Handler();

    private NaviBar naviBar;

    private ImageView refresh;

    private ImageView open;

    private ImageView back;

    private ImageView next;

    private LinearLayout layTransparent;

    private LinearLayout optLayout;

    private FrameLayout mCustomViewContainer;

    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    private View mCustomView;

    /**
     * Popup shown by showPop and dismissed by the back or menu key; every use checks it for null
     * first, except buttonGroupQuit.
     */
    private PopupWindow pop;

    /**
     * Handles the navigation bar's forward button by building the action menu for the current page
     * and running the action the user picks.
     */
    private final View.OnClickListener newStyleNavibarForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is refused while a page is still loading or has failed (canShare false) and
            // while the device is offline.
            if (!canShare || !NetworkUtil.isConnected()) {
                return;
            }

            // Maps each menu position to an action code, because optional entries shift later
            // positions. Positions are not action codes, so the click handler must always go
            // through this map.
            final SparseIntArray actions = new SparseIntArray();
            List<String> items = new ArrayList<>();
            List<Integer> resIds = new ArrayList<>();
            int[] arrResIds = createMenu(actions, items, resIds); //通过配置创建相应的菜单

            PopupMenuManager.getInstance().showMenu(R.id.web_view, v, CommonWebView.this,
                    items.toArray(new String[0]),
                    arrResIds,
                    new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View view, int position, long idd) {
                    // Codes 0 and 5 to 8 do not share anything here. They ask the page script for
                    // its HTML with the code attached, and the page answers through the getHtml
                    // prompt, which passes the same code on to menuShare.
                    switch (actions.get(position)) {
                        case FORWARD: //transmit
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            mController.loadUrl("javascript:BaiduHiJsBridge.getHtml("
                                    + actions.get(position) + ");void(0)");
                            break;
                        // Reloads the page and switches the refresh icon to its loading state at
                        // once, before onPageStarted does the same.
                        case 1 :
                            if (mController != null) {
                                mController.refresh();
                            }
                            setRefreshView(true);
                            break;
                        // Copies the page's original URL, not its current one, so a redirected
                        // page copies the address that was first requested.
                        case 2:
                            if (mController != null) {
                                String originalUrl = mController.getOriginalUrl();
                                StringUtil3.copyToClipboard(CommonWebView.this, originalUrl);
                                Toast.makeText(CommonWebView.this, R.string.qr_diaplay_copy_success, Toast.LENGTH_LONG).show();
                                BusinessReport.reportUrl(6, originalUrl);
                            }
                            break;
                        case 3:
                            if (mController != null) {
                                currentUrl = mController.getOriginalUrl();
                            }
                            if (currentUrl != null && currentUrl.length() > 0) {
                                boolean isValidUrl = currentUrl.startsWith(HTTP_HEADER)
                                        || currentUrl.startsWith("https://")
                                        || currentUrl.startsWith("ftp://");
                                if (!isValidUrl) {
                                    currentUrl = HTTP_HEADER + currentUrl;
                                }

                                if (mController != null) {
                                    mController.openInBrowser(currentUrl);
                                    BusinessReport.reportUrl(5, currentUrl);
                                }
                            }
                            break;
                        // Offered only when publicAccountId is set, and guarded again here in case
                        // it changed.
                        case 4:
                            if (publicAccountId != -1) {
                                gotoPublicAccountDetail(publicAccountId);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            );
        }
    };

    /**
     * Codes returned to the page by the getCurrentNetWorkStatus prompt; -1 means connected but
     * neither Wi-Fi nor mobile was detected.
     */
    private final static int NETWORK_ERROR = -1;

    private final static int NETWORK_UNAVILABLE = 0;

    private final static int NETWORK_WIFI = 1;

    private final static int NETWORK_MOBILE = 2;

    private String currentTiltle;

    private int mode = MODE_NORMAL;

    /**
     * Counts refresh events that arrive unauthenticated; it is never reset, so only the first one
     * in the activity's lifetime triggers a refresh.
     */
    private int retryTime;

    /**
     * Extra share payload passed to ShareHelper; it stays null unless the intent supplied one.
     */
    private ShareMessage shareMessage;

    /**
     * Pending single-URI callback set by openFileChooser; onActivityResult or the cancel paths
     * must answer it, or the page keeps waiting for a file.
     */
    ValueCallback<Uri> mUploadMessage;

    /**
     * Pending multi-URI callback set by onShowFileChooser; onActivityResult wraps the one chosen
     * URI into an array of length one.
     */
    ValueCallback<Uri[]> mUploadMessageFor5; // 适配5.0

    /**
     * Request codes for the generic file picker, the camera and the gallery picker; getResUri
     * matches them by their literal values 1, 2 and 3.
     */
    public final static int FILECHOOSER_RESULTCODE = 1;

    public final static int CACHOOSER_RESULTCODE = 2;

    public final static int PICCHOOSE_RESULTCODE = 3;

    /**
     * Last URL recorded by shouldOverrideUrlLoading or by the open actions; it stays empty until
     * one of them runs, and both cookie refresh and error handling prefer it over
     * commonWebviewUrl.
     */
    String currentUrl = "";

    private final Handler shareSuccessHandler = new ShareSuccessHandler(this);

    /**
     * Destination that a chosen or captured image is copied to before its URI goes back to the
     * page; the selection dialog sets it.
     */
    String compressPath = "";

    /**
     * Camera/gallery selection dialog created once in selectImage and reused; the back and menu
     * keys dismiss it first.
     */
    AlertDialog dialog = null;

    /**
     * Absolute path the camera was told to write to; afterOpenCamera copies and then deletes that
     * file.
     */
    private String imagePaths; // 拍照图片的存放路径

    /**
     * Long-press image menu; showDialog checks it to avoid opening a second one, and the QR
     * handler reveals its QR entry.
     */
    CustomDialog customDialog = null;

    // 识别图片上的二维码
    private final Handler qrScanHandler = new QrScanHandler(this);

    /**
     * Last QR scan result of a long-pressed image, shown by the menu's third entry.
     */
    QrScanResult qrResult;

    private QrScanThread qrScanThread;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_web_view;
    }

    @Override
    protected void checkFling(int scrollState) {

    }

    /**
     * Fills three parallel outputs: actions maps position to action code, items holds the titles
     * and resIds the icons. It returns the icons as an int array. Example with no colleague-circle
     * permission, no WeChat sharing and no account: positions 0 to 4 map to codes 0, 8, 1, 2, 3.
     */
    public int[] createMenu(SparseIntArray actions, List<String> items, List<Integer> resIds) {
        //创建相应的菜单
        String[] titles = HiApplication.context.getResources().getStringArray(R.array.share_menu_strs);//获取菜单
        // Icons for titles[0] to titles[3]; index 0 is share and indices 1 to 3 are added by the
        // loop below.
        int[] menuImgs = new int[]{
                R.drawable.share_menu,
                R.drawable.refresh_menu,
                R.drawable.copy_menu,
                R.drawable.browser_menu
        };

        int baseIndex = 0;
        actions.put(baseIndex, FORWARD);
        items.add(titles[0]);
        resIds.add(menuImgs[0]);
        baseIndex++;

        // The colleague-circle entry (code 5) appears only when SdUrlManager grants agent
        // permission for its configured URL.
        String publicAccountDomain = SdUrlManager.getInstance().getCcurl();
        if (SdUrlManager.getInstance().checkAgentPermission(publicAccountDomain)) {
            items.add(HiApplication.context.getString(R.string.colleague_circle));
            resIds.add(R.drawable.moments);
            actions.put(baseIndex, 5);
            baseIndex++;
        }

        // add to notes
        items.add(HiApplication.context.getString(R.string.add_notes));
        resIds.add(R.drawable.add_2_note_web);
        actions.put(baseIndex, 8);
        baseIndex++;

        // share wx wx circles
        String currUrl = mController != null ? mController.getCurrentUrl() : commonWebviewUrl;
        if (ShareManager.canShareToWeixin(currUrl)) {
            items.add(HiApplication.context.getString(R.string.share_to_wx_contact));
            resIds.add(R.drawable.ic_share_wx);
            actions.put(baseIndex, 6);
            baseIndex++;
            items.add(HiApplication.context.getString(R.string.share_to_wx_circle));
            resIds.add(R.drawable.ic_share_wx_circle);
            actions.put(baseIndex, 7);
            baseIndex++;
        }

        // Adds refresh, copy and open-in-browser, whose action codes equal their indices 1 to 3,
        // so the click switch's cases 1 to 3 line up with them.
        for (int i = 1; i < menuImgs.length; i++) {
            actions.put(baseIndex, i);
            items.add(titles[i]);
            resIds.add(menuImgs[i]);
            baseIndex++;
        }
        // Reads titles[4], so the share_menu_strs array needs at least five entries whenever an
        // account id is set.
        if (publicAccountId != -1) {
            actions.put(baseIndex, 4); //看看公众号的详细信息
            items.add(titles[4]);
            resIds.add(R.drawable.view_menu);
            baseIndex++;
        }

        //转化为原始类型
        int resIdSize = resIds.size();
        int[] ids = new int[resIdSize];
        for (int i = 0; i < resIdSize; i++) {
            ids[i] = resIds.get(i).intValue();
        }
        return ids;
    }

    /**
     * Opens the account detail screen. It passes the cached account when there is one, and
     * otherwise a new account object holding only the id.
     */
    void gotoPublicAccountDetail(long publicAccountId) {
        PublicAccount publicAccount = PublicAccountLogic.getInstance().getAccountFromCache(publicAccountId);
        if (publicAccount != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("account", publicAccount);
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            intent.setClass(CommonWebView.this, PublicAccountDetail.class);
            startActivity(intent);
        } else {
            PublicAccount account = new PublicAccount();
            account.setAccountId(publicAccountId);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("account", account);
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            intent.setClass(CommonWebView.this, PublicAccountDetail.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the image previewer on the given URLs. The start index is put both into the bundle as
     * "position" and directly as "key_image_position".
     */
    void gotoShowPhotoActivity(String[] modelArray, int index) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArray("key_image_url", modelArray);
        bundle.putInt("position", index);
        intent.putExtra("key_image_position", index);
        intent.putExtras(bundle);
        intent.putExtra("start_activity_from", "start_activity_from_webview");
        intent.setClass(this, PreviewWebImageDetails.class);
        startActivity(intent);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        // Cancels the selection dialog before finishing so it does not outlive the activity, and
        // removes this activity from BaseBridgeActivity's registry.
        naviBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                    dialog = null;
                }
                BaseBridgeActivity.removeActivity(CommonWebView.this);
                finish();
            }
        });

        naviBar.setForwardListener(newStyleNavibarForwardListener);

        // The tag tracks loading state for the click handler below; it starts true because a load
        // begins as soon as the page opens.
        refresh.setTag(true);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true tag means the page is loading, so a tap stops it. Otherwise the tap
                // reloads. setRefreshView keeps the icon and the tag in step.
                if ((boolean) v.getTag()) {
                    setRefreshView(false);
                    if (mController != null) {
                        mController.stopLoading();
                    }
                } else {
                    setRefreshView(true);
                    if (mController != null) {
                        mController.refresh();
                    }
                }
            }
        });

        // Same scheme normalisation as menu case 3, but without the usage report.
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    currentUrl = mController.getOriginalUrl();
                }
                if (currentUrl != null && currentUrl.length() > 0) {
                    boolean isValidUrl = currentUrl.startsWith(HTTP_HEADER)
                            || currentUrl.startsWith("https://")
                            || currentUrl.startsWith("ftp://");
                    if (!isValidUrl) {
                        currentUrl = HTTP_HEADER + currentUrl;
                    }

                    if (mController != null) {
                        mController.openInBrowser(currentUrl);
                    }
                }
            }
        });

        // Back and forward act only when the web view's history allows it; otherwise the tap does
        // nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    if (mController.canGoBack()) {
                        mController.goBack();
                    }
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController != null) {
                    if (mController.canGoForward()) {
                        mController.goForward();
                    }
                }
            }
        });
    }

    @Override
    protected void initParam(Context context) {

        // Reads the mode and account id first, then picks the URL and title by mode; every branch
        // sets commonWebviewUrl from the same extra.
        mode = getIntent().getIntExtra(COMMON_WEBVIEW_INTENT_MODE, MODE_NORMAL);
        publicAccountId = getIntent().getLongExtra(COMMON_WEBVIEW_INTENT_PUBLIC_ACCOUNT, -1);

        switch (mode) {
            case MODE_NORMAL:
                commonWebviewUrl = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_URL);
                break;
            case MODE_NEW:
                commonWebviewUrl = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_URL);
                String title = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_NAME);
                currentTiltle = title;
                // naviBar is used here without a null check, so initView must run before
                // initParam.
                naviBar.setTitle(title);
                break;
            case MODE_HIDE_NAVI:
                if (naviBar != null) {
                    naviBar.setVisibility(View.GONE);
                }
                commonWebviewUrl = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_URL);
                break;
            default:
                commonWebviewUrl = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_URL);
                break;
        }

        // An absent or empty share extra leaves shareMessage null.
        String shareMessageStr = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_SHARE);
        if (shareMessageStr != null && shareMessageStr.length() > 0) {
            shareMessage = ShareMessage.parse(shareMessageStr);
        }
    }

    @Override
    protected void initView(Context context) {
        // The forward button is always made visible here; whether it does anything depends on
        // canShare at click time.
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        naviBar.setForwardVisibility(View.VISIBLE);
        refresh = (ImageView) findViewById(R.id.press_refresh);
        open = (ImageView) findViewById(R.id.press_open);
        back = (ImageView) findViewById(R.id.press_back);
        next = (ImageView) findViewById(R.id.press_forward);
        layTransparent = (LinearLayout) findViewById(R.id.lay_transparent);
        refreshHintLayout = (RelativeLayout) findViewById(R.id.refresh_hint);
        refreshHintLayout.setVisibility(View.GONE);
        optLayout = (LinearLayout) findViewById(R.id.opt_layout);
        mCustomViewContainer = (FrameLayout) findViewById(R.id.fullscreen_custom_content);
        commonWebviewLayout = (RelativeLayout) findViewById(R.id.common_webview);
        commonWebviewInit = (RelativeLayout) findViewById(R.id.common_webview_init);
        commonWebviewInit.setVisibility(View.VISIBLE);
        // Hides the start-up cover after one second even if no page has started; onPageStarted
        // hides it earlier when loading begins sooner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commonWebviewInit != null) {
                    commonWebviewInit.setVisibility(View.GONE);
                }
            }
        }, 1000);
    }

    /**
     * Empty URLs and a missing controller are ignored. Otherwise cookies are synced when
     * needCookie allows, the proxy check runs with true (the link-load case, as opposed to false
     * for clicked navigations), and the page loads with signed headers built for that URL.
     */
    void loadUrl(String url) {
        LogUtil.d(TAG, "WebApp::loadURL--->" + url);
        if (!TextUtils.isEmpty(url)) {
            if (mController != null) {
                if (needCookie(url)) {
                    CookieLogic.getInstance().syncCookie(getActivity(), url);
                }

                // 添加载入Web链接监听
                ProxyManager.getInstance().checkAndApplyProxy(this, url, true);

                mController.loadUrl(url, HiSignUtil.buildSignHeaders(url, true));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns at once when no upload is pending, so neither the controller nor super sees
        // results that arrive without a pending upload callback.
        if (null == mUploadMessage && null == mUploadMessageFor5) {
            return;
        }

        // On cancel both pending callbacks get null so the page's file input finishes, and the
        // method returns before the URI lookup.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            if (mUploadMessageFor5 != null) {
                mUploadMessageFor5.onReceiveValue(null);
            }
            return;
        }

        // getResUri chooses between the picker data and a copied camera or gallery file by request
        // code; it may return null, which is passed on to the callbacks.
        Uri initResUri = getResUri(resultCode, requestCode, intent);
        LogUtil.i(TAG, "WebApp::getResUri original uri:" + (initResUri != null ? initResUri : ""));
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(initResUri);
        }

        if (mUploadMessageFor5 != null) {
            if (initResUri != null) {
                mUploadMessageFor5.onReceiveValue(new Uri[]{initResUri});
            } else {
                mUploadMessageFor5.onReceiveValue(null);
            }
        }

        // Both callbacks are cleared after answering, since a ValueCallback is meant to be
        // answered only once.
        mUploadMessage = null;
        mUploadMessageFor5 = null;

        // The controller is given the result too, after the upload callbacks have been handled.
        if (mController != null) {
            mController.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    public boolean onConsoleMessage(String message, int lineNumber, String sourceId) {
        return false;
    }

    /**
     * Closes this page when any corp-join event arrives while the initial URL is the scan page for
     * joining a corp.
     */
    @Subscribe
    public void onCorpJoinEvent(CorpJoinEvent event) {
        //如果这个页面是扫码页面则扫码成功应该把自己退出
        if (event != null && commonWebviewUrl != null && commonWebviewUrl.contains("ee/scan.html?joinECorpId=")) {
            finish();
        }
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
        //MUST SET SDK CONTEXT
        WebViewController.init(this);

        // The controller is built and wired in this order: web view and settings first, then
        // activity, listeners and callbacks, then its container is taken to be inserted into the
        // layout.
        mController = new WebViewController(this);
        mController.initWebView();
        mController.initSettings();
        mController.setActivity(this);
        mController.setDownloadListener((ISailorDownloadListener) this);
        mController.attach(this);
        mController.setWebViewListener((WebViewListener) this);
        mController.setWebEventListener((WebViewCallback) this);
        HiWebViewContainer webViewContainer = mController.getWebViewContainer();

        RelativeLayout.LayoutParams webViewlayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Any earlier children of the layout are removed so only this web view container is shown.
        if (commonWebviewLayout != null) {
            commonWebviewLayout.removeAllViews();
            commonWebviewLayout.addView(webViewContainer, webViewlayoutParams);
        }

        // Hosts under the parent domain load only through the login handler, which sets cookies
        // first. If no user is logged in and there is no BDUSS, nothing is loaded and only a
        // warning is logged.
        if (isHostInDomain(commonWebviewUrl, "baidu.com")) {
            // 判断登陆
            boolean isLogined = LoginLogic.getInstance().isLoggedIn(false) || AccountUtil.getInstance().hasBduss();
            if (isLogined) {
                handler.sendEmptyMessage(0);
            } else {
                LogUtil.w(TAG, "loginPassportLogic has been removed");
            }
        } else {
            loadUrl(commonWebviewUrl);
        }

        // Only MODE_NORMAL keeps the bottom toolbar with refresh, open, back and forward.
        if (mode == MODE_NORMAL) {
            optLayout.setVisibility(View.VISIBLE);
        } else {
            optLayout.setVisibility(View.GONE);
        }
        getIntent().getLongExtra(COMMON_WEBVIEW_INTENT_IS_NAVI_VISIBLE, -1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus first so no event reaches the activity while it is being torn
        // down, then dismisses the dialog, clears proxy mappings and destroys the controller
        // before super.
        HiApplication.getInstance().unregisterBus(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        //清空控件监听映射
        ProxyManager.getInstance().clearProxy();

        if (mController != null) {
            mController.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadFlash(String url) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        // Downloads are not handled in-app; the URL is handed to whichever app handles ACTION_VIEW
        // for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        // Location permission requests are passed to WebChromePresenter, which receives the origin
        // and the callback to answer.
        WebChromePresenter.askForLocation(this, origin, callback);
    }

    @Override
    public boolean onHideCustomView() {
        // Returns false when no custom view is showing. Otherwise it removes the view, restores
        // the web view and tells the callback the view was hidden.
        if (mCustomView == null) {
            return false;
        }
        mCustomView.setVisibility(View.GONE);
        mCustomViewContainer.removeView(mCustomView);
        mCustomView = null;
        mCustomViewContainer.setVisibility(View.GONE);
        mCustomViewCallback.onCustomViewHidden();
        commonWebviewLayout.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onJsAlert(HiWebView view, String url, String message,
                             JsResult result) {
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(HiWebView view, String url, String message,
                                    JsResult result) {
        return false;
    }

    @Override
    public boolean onJsConfirm(HiWebView view, String url, String message,
                               JsResult result) {
        return false;
    }

    @Override
    public boolean onJsPrompt(HiWebView view, String url, String message, String defaultValue, JsPromptResult result) {

        // 判断message是否符合规则
        if (message == null || message.length() == 0 || !message.startsWith("baiduhi")) {
            return false;
        }

        // 结果为 ，或者个数不足2个返回
        String[] values = message.split(",");
        if (values.length < 2) {
            return false;
        }

        switch (values[1]) {

            // Accepts no arguments and confirms the status code as text, for example "1" on Wi-Fi.
            case "getCurrentNetWorkStatus":

                try {
                    // 判断格式是否正确
                    if (values.length != 2) {
                        return false;
                    }

                    int status = getCurrentNetWorkStatus();
                    result.confirm(status + "");
                    return true;

                } catch (Exception e) {
                    return false;
                }

            // Always returns false; after the domain check it only logs that the login logic is
            // gone.
            case "bdPassportFail":
                // 判断是否为bd域名
                if (!isBaiduDomain(url)) {
                    return false;
                }
                LogUtil.w(TAG, "loginPassportLogic has been removed");
                return false;

            // For example "baiduhi,gotoShowPhotoActivity,1,u0,u1" opens the previewer on [u0, u1]
            // at index 1. At least one URL is required, and a non-numeric index makes parseInt
            // throw, which is caught and returns false.
            case "gotoShowPhotoActivity":

                // 判断是否为bd域名
                if (!isBaiduDomain(url)) {
                    return false;
                }

                try {

                    // 判断格式是否正确
                    if (values.length < 4) {
                        return false;
                    }
                    int paramIndex = 2;
                    int index = Integer.parseInt(values[paramIndex++]);
                    int len = values.length - paramIndex;

                    // 个数不正确直接返回
                    if (len <= 0) {
                        return false;
                    }

                    // 图片模型
                    String[] modelArray = new String[len];

                    System.arraycopy(values, paramIndex, modelArray, 0, modelArray.length);

                    // 显示图片
                    gotoShowPhotoActivity(modelArray, index);

                    result.confirm();

                    // failed
                } catch (Exception e) {
                    return false;
                }
                return true;

            // Needs exactly one argument; a non-numeric id throws inside the try and returns false
            // without changing the current id.
            case "setPublicAccountId":

                // 判断是否为bd域名
                if (!isBaiduDomain(url)) {
                    return false;
                }

                try {
                    // 判断格式是否正确
                    if (values.length != 3) {
                        return false;
                    }

                    setPublicAccountId(Long.parseLong(values[2]));

                    result.confirm();

                    // failed
                } catch (Exception e) {
                    return false;
                }
                return true;

            // Same argument rule as setPublicAccountId, but opens the detail screen at once
            // instead of storing the id.
            case "gotoPublicAccountDetail":

                // 判断是否为bd域名
                if (!isBaiduDomain(url)) {
                    return false;
                }

                try {
                    // 判断格式是否正确
                    if (values.length != 3) {
                        return false;
                    }

                    // 跳转到公众号
                    gotoPublicAccountDetail(Long.parseLong(values[2]));

                    result.confirm();

                    // failed
                } catch (Exception e) {
                    return false;
                }
                return true;

            // Pages outside the parent domain still get a confirmed empty answer, so the page does
            // not fall back to default prompt handling.
            case "isBDIM":

                // 判断是否为bd域名
                if (!isBaiduDomain(url)) {
                    result.confirm("");
                    return true;
                }

                try {
                    // 判断格式是否正确
                    if (values.length != 3) {
                        return false;
                    }

                    String bdimInfo = isBDIM(values[2]);
                    result.confirm("" + bdimInfo);
                    return true;

                } catch (Exception e) {
                    return false;
                }
            // Answer to the share menu's getHtml call: values[2] is the action code and
            // defaultValue carries the page content, so an empty content is rejected. Example:
            // "baiduhi,getHtml,6" with HTML in defaultValue shares with code 6.
            case "getHtml":

                if (values.length != 3 || defaultValue == null || defaultValue.length() <= 0) {
                    return false;
                }
                try {
                    LogUtil.i(TAG, "Share::getHtml->jsCalled");
                    int menuType = Integer.valueOf(values[2]);
                    menuShare(menuType, defaultValue, url);
                    result.confirm("");
                    return true;

                } catch (Exception e) {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "QQQQQQQQ onKeyDown ---- " + keyCode + "," + event.getAction());
        // Back is consumed by the first open layer in this order: full-screen custom view,
        // selection dialog, popup. Only when none is showing does the activity handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mCustomView != null) {
            try {
                onHideCustomView();
            } catch (Exception e) {
                LogUtil.e(TAG, "onKeyDown", e);
            }
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && pop != null && pop.isShowing()) {
            pop.dismiss();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                return true;
            } else if (pop != null && pop.isShowing()) {
                pop.dismiss();
                return true;
            } else {
                showPop();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "QQQQQQQQ onKeyUp ---- " + keyCode + "," + event.getAction());

        if (mController != null) {
            // The controller gets the key first; super handles it only when the controller does
            // not.
            return mController.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLongPressEmail(String emailAddress) {
    }

    @Override
    public void onLongPressGEO(String desAddress) {
    }

    @Override
    public void onLongPressImgAnchor(final String img) {
        LogUtil.i(TAG, "onLongPressImgAnchor: " + img);
        // Loads the long-pressed image and opens the image menu either way; failures open it with
        // no bitmap and no path.
        ImageLoadingListener l = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // With a null path the forward and save entries only show a try-later toast, and
                // no QR scan starts.
                showDialog(null, null);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The menu works on the loader's disk cache file, so the path stays null if the
                // image was not written to disk.
                String path = null;
                File file = ImageLoader.getInstance().getDiskCacheFile(imageUri);
                if (file != null) {
                    path = file.getAbsolutePath();
                }
                showDialog(loadedImage, path);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }

        };
        ImageLoader.getInstance().loadImage(img, l, null);
    }

    @Override
    public void onLongPressNumber(String phoneNum) {
    }

    @Override
    public void onLongPressSrcAnchor(String title) {
    }

    @Override
    public void onPageFinished(HiWebView view, String url) {
        LogUtil.i(TAG, "QQQQQQQQ onPageFinished ---- " + url);
        // Sharing becomes possible once a page finishes, and the bridge script is injected again
        // after every page so the getHtml and prompt calls keep working.
        canShare = true;

        if (mController != null) {
            mController.loadUrl(JsBridgeManager.getInstance().getBridgeScript());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setRefreshView(false);
            }
        });
    }

    @Override
    public void onPageStarted(HiWebView view, String url, Bitmap favicon) {
        LogUtil.i(TAG, "QQQQQQQQ onPageStarted ---- " + url);
        // Every page starts at 100% text zoom and with password saving off, since these settings
        // are applied again on each start.
        if (view != null) {
            view.getSettings().setTextZoom(100);
            view.getSettings().setSavePassword(false);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (commonWebviewInit != null && commonWebviewInit.isShown()) {
                    commonWebviewInit.setVisibility(View.GONE);
                }
                setRefreshView(true);
            }
        });
        // Sharing is blocked while a page loads, so the menu cannot ask a half-loaded page for its
        // HTML.
        canShare = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null) {
            mController.onPause();
        }
    }

    @Override
    public void onPlayVideo(String src) {
    }

    @Override
    public void onProgressChanged(HiWebView view, int newProgress) {
        LogUtil.i(TAG, "QQQQQQQQ onProgressChanged ---- " + newProgress);
    }

    @Override
    public void onReceivedError(HiWebView view, int errorCode, String description, final String failingUrl) {
        LogUtil.i(TAG, "QQQQQQQQ onReceivedError ---- " + failingUrl);
        view.stopLoading();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    commonWebviewLayout.setVisibility(View.GONE);
                }
                canShare = false;
                if (refreshHintLayout != null) {
                    refreshHintLayout.setVisibility(View.VISIBLE);
                    // Retry reloads the failing URL through loadUrl, so cookies, proxy and signed
                    // headers are applied again, and then the web view is shown and the hint
                    // hidden.
                    refreshHintLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mController != null) {
                                loadUrl(failingUrl);
                                commonWebviewLayout.setVisibility(View.VISIBLE);
                                refreshHintLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onReceivedHttpAuthRequest(HiWebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        LogUtil.i(TAG, "WebApp::ConsoleMessage arg2 = " + host);
        LogUtil.i(TAG, "WebApp::ConsoleMessage arg3 = " + realm);
        // 验证 website 是否有权限进行访问
        ProxyChecker authChecker = ProxyManager.getInstance().getProxyChecker();
        // Answers HTTP authentication only when the proxy checker matches the host and realm,
        // using the current user's imid (empty when no user) with the device id. Any other
        // request, or no checker, is cancelled.
        if (authChecker != null && authChecker.matchesLocalProxy(host, realm)) {
            UserInfo2 loginer = AccountUtil.getInstance().getCurrentUser();
            handler.proceed("" + (loginer == null ? "" : loginer.imid), PreferenceUtil.getDeviceId());
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedSslError(HiWebView view, SslErrorHandler handler,
                                   SslError error) {
        // Every SSL error cancels the request, so pages with certificate problems never load.
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedTitle(HiWebView view, String currentUrl, String title) {
        LogUtil.i(TAG, "QQQQQQQQ onReceivedTitle ---- " + title);
        this.currentTiltle = currentUrl;
        if (mode == MODE_NORMAL) {
            if (currentUrl == null || currentUrl.length() <= 0) {
                currentTiltle = "分享链接";
                naviBar.setTitle("无标题");
            } else {
                naviBar.setTitle(currentUrl);
            }
        }
    }

    @Subscribe
    public void onRefreshCookieEvent(RefreshCookieEvent event) {
        // Resyncs cookies for the last recorded navigation URL; nothing happens until currentUrl
        // has been set.
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }
        CookieLogic.getInstance().syncCookie(getActivity(), currentUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            mController.onResume();
        }
    }

    @Override
    protected void onScroll(float scrollPercent) {
        LogUtil.d(TAG, "onScrollStateChange scrollPercent:" + scrollPercent);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }

        mCustomView = view;
        mCustomViewContainer.addView(mCustomView, COVER_SCREEN_GRAVITY_CENTER);
        mCustomViewCallback = callback;
        commonWebviewLayout.setVisibility(View.GONE);
        mCustomViewContainer.setVisibility(View.VISIBLE);
        mCustomViewContainer.bringToFront();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    /**
     * WebView 通过此接口处理文件选择器
     */
    @Override
    public boolean onShowFileChooser(HiWebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadMessageFor5 = filePathCallback;

        final String[] acceptList = fileChooserParams.getAcceptTypes();
        if (acceptList != null) {
            for (String acceptItem : acceptList) {
                if (acceptItem != null && acceptItem.startsWith("image/")) {
                    selectImage();
                    return true;
                }
            }
        }

        String acceptType = "*/*";
        if (acceptList != null && acceptList.length > 0 && !TextUtils.isEmpty(acceptList[0])) {
            acceptType = acceptList[0];
        }

        final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.common_web_view_select)), FILECHOOSER_RESULTCODE);
        return true;
    }

    @Subscribe
    public void onWebErrorEvent(WebErrorEvent event) {
        // Without a usable event the error page is shown for currentUrl, or for the initial URL
        // when currentUrl is empty.
        if (event == null || mController == null || event.getUrl() == null) {
            if (mController != null) {
                String url = currentUrl;
                if (TextUtils.isEmpty(currentUrl)) {
                    url = commonWebviewUrl;
                }
                onReceivedError(mController.getWebViewContainer().getWebView(), -1, "", url);
            }
            return;
        }

        String url = event.getUrl();
        if (url.equals(currentUrl) || url.equals(commonWebviewUrl)
                || url.substring(0, url.length() - 1).equals(currentUrl)
                || url.substring(0, url.length() - 1).equals(commonWebviewUrl)) {
            url = currentUrl;
            if (TextUtils.isEmpty(currentUrl)) {
                url = commonWebviewUrl;
            }
            onReceivedError(mController.getWebViewContainer().getWebView(), -1, "", url);
        }
    }

    @Subscribe
    public void onWebFocusRefresh(WebFocusRefreshEvent webFocusRefreshEvent) {
        // Reloads the initial page, not the current one, through loadUrl with its cookie and
        // header handling.
        LogUtil.E(TAG, "onWebFocusRefresh-->" + commonWebviewUrl);
        loadUrl(commonWebviewUrl);
    }

    @Subscribe
    public void onWebRefreshEvent(WebRefreshEvent event) {
        //判断url是否为适用刷新的url
        if (event != null && WhiteListManager.getInstance().isInWhiteList(commonWebviewUrl)) {

            if (!event.isAuthed()) {
                retryTime++;
            }

            if (mController != null && (event.isAuthed() || retryTime == 1)) {
                mController.refresh();
            } else {
                onWebErrorEvent(null);
            }
        }
    }

    void openCarcme() {
        // The camera writes to a timestamped file under BaiduHi/temp on external storage. Parent
        // folders are created as needed, and the path is saved for afterOpenCamera.
        if (!BitmapUtil.canOpenCamera(this)) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(),
                "/BaiduHi/temp/" + System.currentTimeMillis() + ".jpg");
        if (file.exists()) {
            if (!file.delete()) {
                LogUtil.e(TAG, "delete file fail");
            }
        } else {
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                LogUtil.e(TAG, "mkdirs fail");
            }
        }
        imagePaths = file.getAbsolutePath();

        // The FileProvider authority is the package name plus ".fileprovider", so it must match
        // the provider declared by the app; read permission lets the camera app write through the
        // URI.
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
        Intent i = new Intent();
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setAction("android.media.action.IMAGE_CAPTURE");
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(i, CACHOOSER_RESULTCODE);
    }

    @Override
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        // Older entry point for file choosing: the untyped callback is stored as the single-URI
        // one, and image types open the camera/gallery dialog.
        mUploadMessage = uploadMsg;
        if (acceptType != null && acceptType.startsWith("image/")) {
            selectImage();
        } else {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(acceptType)) {
                i.setType("*/*");
            } else {
                i.setType(acceptType);
            }
            startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.common_web_view_select)), FILECHOOSER_RESULTCODE);
        }
    }

    public void setPublicAccountId(long bAccountId) {
        this.publicAccountId = bAccountId;
    }

    /**
     * Loading shows the stop icon with tag true; idle shows the reload icon with tag false. The
     * refresh click handler relies on this pairing.
     */
    void setRefreshView(boolean isLoading) {
        if (refresh == null) {
            return;
        }
        if (!isLoading) {
            refresh.setImageResource(R.drawable.loading_selector);
            refresh.setTag(false);
        } else {
            refresh.setImageResource(R.drawable.load_stop_selector);
            refresh.setTag(true);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(HiWebView view, String url) {
        return null;
    }

    @Override
    public boolean shouldOverrideKeyEvent(HiWebView view, KeyEvent event) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(HiWebView view, String url) {
        // Always returns true, so the web view never navigates by itself. http and https are
        // loaded into the same view after recording currentUrl, cookie sync and a proxy check with
        // false. tel, mailto and smsto go to system intents.
        if (url != null && (url.startsWith(HTTP_HEADER) || url.startsWith("https://"))) {
            currentUrl = url;
            if (needCookie(url)) {
                CookieLogic.getInstance().syncCookie(getActivity(), url);
            }

            //主动跳转的链接
            ProxyManager.getInstance().checkAndApplyProxy(this, url, false);
            view.loadUrl(url);
            return true;
        } else if (url != null && url.startsWith("tel:")) {
            try {
                SystemIntentUtil.dial(this, url);
            } catch (Exception e) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading", e);
            }
            return true;
        } else if (url != null && url.startsWith("mailto:")) {

            try {
                SystemIntentUtil.sendEmail(this, url);
            } catch (Exception e) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading", e);
            }
            return true;
        } else if (url != null && url.startsWith("smsto:")) {

            try {
                SystemIntentUtil.sendSms(this, url, null);
            } catch (Exception e) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading", e);
            }
            return true;
        } else {

            // Any other scheme goes to an external app via ACTION_VIEW. A missing handler or a
            // null URL throws, and the exception is caught and logged.
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(TAG, "shouldOverrideUrlLoading", e);
            }

            return true;
        }
    }

    void showDialog(Bitmap bitmap, final String imagePath) {
        // Ignores the call while the image menu is already showing. Otherwise it starts a
        // background QR scan of the bitmap, whose result reaches QrScanHandler.
        if (customDialog != null && customDialog.dialog.isShowing()) {
            return;
        }
        if (bitmap != null) {
            qrScanThread = new QrScanThread(qrScanHandler, bitmap);
            qrScanThread.start();
        }

        final ImageCompressor.CompressCallback callback = new ImageCompressor.CompressCallback() {
            @Override
            public void onResult(int resultCode, CompressResult result) {
                LogUtil.i(TAG, "onOperateFinish->resultCode:" + resultCode);
                // Forwards only a successful compression (result code 1) with a bitmap and an md5.
                // The bitmap is recycled first, and the message keeps md5 and, for full images,
                // the extra-large md5 and size.
                if (resultCode == 1 && result != null && result.bitmap != null && StringUtil2.isNotBlank(result.md5)) {
                    result.bitmap.recycle();
                    ChatMessage2 chatInfo = new ChatMessage2();
                    chatInfo.setMsgType(3);
                    chatInfo.setMd5(result.md5);
                    if (result.isFullImage) {
                        chatInfo.setXlargeMd5(result.xlargeMd5);
                        chatInfo.setXlargeSize(result.xlargeSize);
                    }
                    List<ChatMessage2> chatInfos = new ArrayList<>();
                    chatInfos.add(chatInfo);
                    MessageManager.getInstance().forwardMessages(CommonWebView.this, chatInfos, false);
                }
            }
        };

        customDialog = DialogManager.getInstance().showMenuDialog(CommonWebView.this, getString(R.string.chat_image_menu_title),
                getResources().getStringArray(R.array.webview_press_image_menu_items), true,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // Entries: 0 compresses the cached image off the main thread and forwards
                        // it, 1 saves it to the gallery, 2 shows the QR result; entries 0 and 1
                        // need a cached path.
                        switch (position) {
                            case 0:
                                if (imagePath == null || imagePath.isEmpty()) {
                                    MiscUtils.showToast(R.string.download_img_error_try_later);
                                    return;
                                }
                                final File imageFile = new File(imagePath);
                                if (imageFile.exists()) {
                                    TaskExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            String fname;
                                            // The compressed file name is always the base name
                                            // with ".png", whatever the source extension.
                                            fname = FileUtil.getBaseName(imagePath) + ".png";
                                            LogUtil.i(TAG, "filename:" + fname);
                                            ImageCompressor.compressAndNotify(true, imageFile.length(), false, imagePath, fname, callback);
                                        }
                                    });
                                }
                                break;
                            case 1:
                                if (imagePath == null || imagePath.isEmpty()) {
                                    MiscUtils.showToast(R.string.download_img_error_try_later);
                                    return;
                                }
                                BitmapUtil.saveToGallery(getApplicationContext(), imagePath);
                                break;
                            case 2:
                                BeepManager.getInstance().playBeep();
                                QrCodeLogic.getInstance().showScanResult(CommonWebView.this, qrResult);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    /**
     * Cookies are synced only for a logged-in user whose account type matches the host: type 4
     * only for hosts under the narrower im subdomain, type 5 for any host under the wider parent
     * domain.
     */
    private boolean needCookie(String url) {
        UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(url)
                || userInfo == null) {
            return false;
        }
        if ((userInfo.getAccountType() == 4 && isHostInDomain(url, "im.baidu.com"))
                || (userInfo.getAccountType() == 5 && isHostInDomain(url, "baidu.com"))) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the picked URI to a file path, then accepts only jpg, png or jpeg in any case.
     * Example: "IMG.JPEG" is copied to compressPath and returned; "a.gif" shows a toast and gives
     * null.
     */
    private Uri afterChosePic(Intent intent) {
        String imagePath = null;
        final Uri uri = intent.getData();
        if (uri != null) {
            imagePath = FileUtil.getPathFromUri(this, uri);
        }
        String ext = FileUtil.getFileExtension(imagePath);
        if (ext != null && (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg"))) {
            return Uri.fromFile(FileUtil.copyFileToFile(imagePath, compressPath));
        }
        Toast.makeText(this, R.string.common_web_view_png_jpg, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Copies the camera file to compressPath and deletes the original. A failed delete is only
     * logged; any exception returns null.
     */
    private Uri afterOpenCamera() {
        try {
            File imageFile = new File(imagePaths);
            File outputFile = FileUtil.copyFileToFile(imageFile.getPath(), compressPath);
            boolean delete = imageFile.delete();
            if (!delete) {
                LogUtil.e(TAG, "WebApp::afterOpenCamera delete failed:" + imagePaths);
            }
            return Uri.fromFile(outputFile);
        } catch (Exception e) {
            LogUtil.e(TAG, "WebApp::afterOpenCamera", e);
        }
        return null;
    }

    /**
     * Code 1 uses the picker's data URI directly; code 2 (camera) ignores the intent; code 3 reads
     * the picked image from the intent; unknown codes give null.
     */
    private Uri getResUri(int resultCode, int requestCode, Intent intent) {
        Uri uri = null;
        switch (requestCode) {
            case 1:
                uri = intent.getData();
                break;
            case 2:
                // 拍照
                uri = afterOpenCamera();
                break;
            case 3:
                // 相册
                uri = afterChosePic(intent);
                break;
            default:
                break;
        }
        return uri;
    }

    /**
     * Checks in order: no active network gives 0, Wi-Fi gives 1, mobile gives 2. A connection that
     * is neither stays -1.
     */
    private int getCurrentNetWorkStatus() {
        int status = NETWORK_ERROR;
        if (!NetworkUtil.isActiveNetworkConnected()) {
            status = NETWORK_UNAVILABLE;
        } else if (NetworkUtil.isWifiConnected()) {
            status = NETWORK_WIFI;
        } else if (NetworkUtil.isMobileNetworkAvailable()) {
            status = NETWORK_MOBILE;
        }
        return status;
    }

    /**
     * Null or empty URLs fail here; all others go to isHostInDomain with the same parent domain
     * that decides the login branch in onCreate.
     */
    private boolean isBaiduDomain(final String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        return isHostInDomain(url, "baidu.com");
    }

    private boolean isHostInDomain(String url, String domain) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            host = Uri.parse(HTTP_HEADER + url).getHost();
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // get the domain name from the url string
    private static String getDomainName(String url) {
        if (!StringUtil2.isNotEmpty(url)) {
            return "";
        }

        final String nil = "";
        String[] vals = url.split("/");

        for (String str : vals) {
            if (StringUtil2.isNotEmpty(str)) {
                switch (str.toLowerCase(Locale.getDefault())) {
                    case "http:":
                        break;
                    case "https:":
                        break;
                    default:
                        return str;
                }
            }
        }
        return nil;
    }

    /**
     * Returns an empty string when BdimUtil has no info, so the prompt never confirms "null".
     */
    private String isBDIM(final String url) {
        final String res = BdimUtil.getBdimInfo(url);

        return (res == null ? "" : res);
    }

    /**
     * Passes the page content, current title and URL together with the optional share payload and
     * account id to ShareHelper; the success handler shows a toast when it gets message 200.
     */
    private void menuShare(int type, String content, String url) {
        ShareHelper.getInstance().share(this, shareMessage, publicAccountId, getResources().getString(R.string.share_link),
                shareSuccessHandler, currentTiltle, content, url, type);
    }

    /**
     * Without mounted external storage the pending callbacks get null at once, so the page is not
     * left waiting, and no dialog is shown.
     */
    private void selectImage() {

        if (!checkSDcard()) {
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(null);
            }
            if (null != mUploadMessageFor5) {
                mUploadMessageFor5.onReceiveValue(null);
            }

            return;
        }

        // The dialog is built only once and then reused. The cancel listener below is set again
        // before every show and sends null to whichever callbacks are pending.
        if (dialog == null) {
            String cam = getResources().getString(R.string.common_web_view_camera);
            String pic = getResources().getString(R.string.common_web_view_image);
            String can = getResources().getString(R.string.common_web_view_cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Entries are camera, gallery and cancel. Cancel calls cancel(), which runs
                    // the cancel listener and sends null to the callbacks.
                    switch (which) {
                        case 0:
                            CommonWebView.this.dialog.dismiss();
                            openCarcme();
                            break;
                        case 1:
                            CommonWebView.this.dialog.dismiss();
                            chosePic();
                            break;
                        case 2:
                            if (CommonWebView.this.dialog != null && CommonWebView.this.dialog.isShowing()) {
                                CommonWebView.this.dialog.cancel();
                            }
                            return;
                        default:
                            break;
                    }
                    // compressPath is set only after the camera or picker has been launched. Their
                    // results arrive later, so the copy steps see the new path. If the folder
                    // cannot be created, the path stays the folder itself.
                    String recodePath = Environment.getExternalStorageDirectory().getPath() + "/BaiduHi/temp";
                    compressPath = recodePath;
                    File file = new File(recodePath);
                    // the directory may already exist from an earlier pick
                    if (file.mkdirs() || file.isDirectory()) {
                        compressPath = recodePath + File.separator + "compress.jpg";
                    }
                }
            };
            builder.setItems(new String[]{cam, pic, can}, listener);
            dialog = builder.create();
        }
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

                if (null != mUploadMessage) {
                    mUploadMessage.onReceiveValue(null);
                }

                if (null != mUploadMessageFor5) {
                    mUploadMessageFor5.onReceiveValue(null);
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes the file left at compressPath by the previous pick before opening the image picker,
     * since the new path is assigned afterwards.
     */
    void chosePic() {
        FileUtil.deleteFile(compressPath);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, null), PICCHOOSE_RESULTCODE);
    }

    /**
     * Same gating as the share menu: nothing happens while the page is not finished or the device
     * is offline.
     */
    private void showPop() {
        if (!canShare || !NetworkUtil.isConnected()) {
            return;
        }

        // The dimmed backdrop is shown even when there is no popup to place over it.
        if (layTransparent != null) {
            layTransparent.getBackground().setAlpha(150);
            layTransparent.setVisibility(View.VISIBLE);
        }
        if (pop != null && commonWebviewLayout != null) {
            pop.showAtLocation(commonWebviewLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    public void buttonGroupQuit(View v) {
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Shows a toast and returns false unless external storage is mounted, since both upload paths
     * copy files there.
     */
    private boolean checkSDcard() {
        String flag = Environment.getExternalStorageState();
        if (!flag.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.common_web_view_no_sdcard, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Static and holding the activity only weakly, so a queued message does not keep a destroyed
     * activity in memory; a collected activity makes the message do nothing.
     */
    static private class LoginRefreshHandler extends Handler {

        private final WeakReference<CommonWebView> viewRef;

        LoginRefreshHandler(CommonWebView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CommonWebView webView = viewRef.get();
            if (webView != null) {
                final UserInfo2 userInfo = AccountUtil.getInstance().getCurrentUser();
                CookieLogic.getInstance().setCookieForCommonWebView(webView, userInfo);
                if (webView.mController != null) {
                    webView.loadUrl(webView.commonWebviewUrl);
                }
            }
        }
    }

    /**
     * Receives the QR scan result. If the image menu is gone the result is dropped; a null result
     * leaves the menu without its QR entry.
     */
    static private class QrScanHandler extends Handler {
        private final WeakReference<CommonWebView> viewRef;

        QrScanHandler(CommonWebView webView) {
            viewRef = new WeakReference<>(webView);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            CommonWebView webView = viewRef.get();
            if (webView == null || webView.customDialog == null) {
                return;
            }
            webView.qrResult = (QrScanResult) msg.obj;
            if (webView.qrResult != null) {
                webView.customDialog.showQrItem();
            }
        }
    }

    /**
     * Only message 200 is acted on, with a send-success toast; other codes from the share flow are
     * ignored.
     */
    static private class ShareSuccessHandler extends Handler {
        private final WeakReference<CommonWebView> viewRef;

        ShareSuccessHandler(CommonWebView webView) {
            viewRef = new WeakReference<>(webView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                CommonWebView webView = viewRef.get();
                if (webView != null) {
                    Toast.makeText(webView, webView.getString(R.string.sendok), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
