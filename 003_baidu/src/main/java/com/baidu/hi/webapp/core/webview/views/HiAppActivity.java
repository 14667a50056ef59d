/*
 * Hosts a web app page in a web view and connects it to native screens, dialogs, menus, uploads
 * and app messages. `init` runs after views are bound: it builds the `WebViewController`, puts its
 * container into the `hiAppView` layout, applies presets from the URL query in the background and
 * loads the page, first fetching the app list when needed. Page scripts register named callbacks
 * through `registerJsFunction`. Native events look up a key in `jsFunctionMap` and call that
 * callback; these events include menu and dialog clicks, QR results, activity results and events
 * from the application bus. The title and right menu areas are rebuilt by the title and menu
 * setters, which keep the first child of their container and remove the rest, then re-center the
 * title once layout settles. `onCreate` registers on the bus and loads the bridge, and `onDestroy`
 * unregisters, releases the bridge and destroys the controller.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.browser.sailor.ISailorDownloadListener;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Chat;
import com.baidu.hi.activities.PublicAccountDetail;
import com.baidu.hi.bean.event.RefreshCookieEvent;
import com.baidu.hi.beep.entity.BeepEntity;
import com.baidu.hi.beep.entity.BeepStatus;
import com.baidu.hi.beep.event.EmailRefreshEvent;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.Constant;
import com.baidu.hi.debug.WebAppLogger;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.BackHiAppEvent;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.CloseAllHiAppEvent;
import com.baidu.hi.eapp.event.CloseHiAppEvent;
import com.baidu.hi.eapp.event.CorpJoinEvent;
import com.baidu.hi.eapp.event.PicJsUploadEvent;
import com.baidu.hi.eapp.event.PicJsUploadResultEvent;
import com.baidu.hi.eapp.event.PicJsUploadStatusChangeEvent;
import com.baidu.hi.eapp.logic.EnterpriseCloudLogic;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.email.EmailManager;
import com.baidu.hi.email.models.CalendarData;
import com.baidu.hi.entity.FileTask;
import com.baidu.hi.entity.MediaItem;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.expression.ExpressionConstants;
import com.baidu.hi.file.fshare.FShareLogic;
import com.baidu.hi.group.app.model.AppNotification;
import com.baidu.hi.group.app.notify.Notifier;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.bean.GroupAppMsgEntity;
import com.baidu.hi.group.db.GroupAppMsgDao;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.group.otto.AppFileDoneEvent;
import com.baidu.hi.group.otto.AppMsgPushEvent;
import com.baidu.hi.group.otto.AppRouteResponseEvent;
import com.baidu.hi.jsbridge.JsBridge;
import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.logic.AppOpenLogic;
import com.baidu.hi.logic.PersonalActiveCenterLogic;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.CookieLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.LoginCallback;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.logic.PicUploadLogic;
import com.baidu.hi.logic.ProgressCallback;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.LuckyMoneyActivity;
import com.baidu.hi.mdc.core.MdcManager;
import com.baidu.hi.http.DataEncryptor;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.utils.HostReplacement;
import com.baidu.hi.openapis.caller.QrService;
import com.baidu.hi.openapis.model.QrScanResult;
import com.baidu.hi.proxy.event.WebErrorEvent;
import com.baidu.hi.proxy.event.WebFocusRefreshEvent;
import com.baidu.hi.proxy.event.WebRefreshEvent;
import com.baidu.hi.proxy.manager.ProxyManager;
import com.baidu.hi.proxy.manager.WhiteListManager;
import com.baidu.hi.shake.ShakeDetector;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.share.ShareManager;
import com.baidu.hi.ui.MainActivity;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MediaCallback;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.QrScanThread;
import com.baidu.hi.utils.ShareHelper;
import com.baidu.hi.utils.StatusBarUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.TextUtil;
import com.baidu.hi.utils.WebAppLogReport;
import com.baidu.hi.utils.permission.PermissionBuilder;
import com.baidu.hi.voice.call.VoiceCallback;
import com.baidu.hi.voice.utils.VoiceDaemonService;
import com.baidu.hi.wallet.WALLET_PAY_STATUS;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.core.MenuItemFastJson;
import com.baidu.hi.webapp.core.TitleItemFastJson;
import com.baidu.hi.webapp.core.db.WebAppDataManager;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.JsBridgeManager;
import com.baidu.hi.webapp.core.webview.HiWebViewContainer;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.hi.webapp.core.webview.WebViewCallback;
import com.baidu.hi.webapp.core.webview.WebViewListener;
import com.baidu.hi.webapp.core.webview.cachemannager.WebviewCacheManager;
import com.baidu.hi.webapp.core.webview.input.HiWebInputListener;
import com.baidu.hi.webapp.core.webview.input.HiWebInputView;
import com.baidu.hi.webapp.core.webview.input.HiWebInputViewStub;
import com.baidu.hi.webapp.core.webview.input.HiWebInputViewStubImpl;
import com.baidu.hi.webapp.core.webview.module.appnative.NativePageModule;
import com.baidu.hi.webapp.core.webview.module.appnative.NativeWebViewModule;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter.AppMsgRouteListener;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter.ConnectionListener;
import com.baidu.hi.webapp.core.webview.presenters.HiAppPageMsgEvent;
import com.baidu.hi.webapp.core.webview.presenters.HiAppPresenter;
import com.baidu.hi.webapp.core.webview.presenters.HiAppPresenterImpl;
import com.baidu.hi.webapp.core.webview.presenters.TaskJsonEntityFastJson;
import com.baidu.hi.webapp.core.webview.presenters.WebViewPresenter;
import com.baidu.hi.webapp.utils.JsFunction;
import com.baidu.hi.webapp.utils.JsPromptResult2;
import com.baidu.hi.webapp.utils.WebAppUtils;
import com.baidu.hi.widget.CustomDialog;
import com.baidu.hi.widget.GifView;
import com.baidu.wallet.lightapp.business.LightappBrowseActivity;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebResourceResponse;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 通用APP页面
 */
@SuppressLint("Registered")
@EActivity(R.layout.activity_hi_app)
public class HiAppActivity extends BaseBridgeActivity implements ISailorDownloadListener, LoginCallback,
        ProgressCallback, VoiceCallback, WebViewListener, HiWebInputListener, WebViewPresenter, InputViewListener {

    /**
     * Intent extra holding a serialized share message; `showDefaultMenu` parses it with
     * `ShareMessage.parse`, and `menuShare` hands the result to the share helper. When the extra
     * is absent or empty, `shareMessage` stays unset.
     */
    public static final String COMMON_WEBVIEW_INTENT_SHARE = "common_webview_intent_share";
    public static final String COMMON_WEBVIEW_INTENT_PUBLIC_ACCOUNT = "common_webview_intent_public_account";
    private static final String TAG = "HiAppActivity";
    private static final int FORWARD = 0x00;
    private static final int SAVE = FORWARD + 1;
    private static final int SCAN_QR_CODE = SAVE + 1;
    /**
     * Gap in density-independent units, converted with `density * 10 + 0.5f`. For example, density
     * 3.0 gives 30 px; it separates the title from the side buttons and pads the right menu
     * button.
     */
    private static final int MARGIN_A = 10;

    private final String HTTP_HEADER = "http://";

    @ViewById(R.id.root)
    RelativeLayout rootView;

    @ViewById(R.id.titleLayout)
    RelativeLayout titleLayout;

    @ViewById(R.id.titleView)
    RelativeLayout titleView;

    /**
     * Container that receives the controller's web view container in `init`; `onDestroy` empties
     * it. `showInputBar` listens to its layouts to tell the page where the input panel sits.
     */
    @ViewById(R.id.hiAppView)
    RelativeLayout webView;

    @ViewById(R.id.progress_loading_frame)
    RelativeLayout mLoadingProgressView;

    @ViewById(R.id.loading_text)
    TextView mLoadingTextView;

    @ViewById(R.id.menuView)
    RelativeLayout menuView;

    @ViewById(R.id.backView)
    ImageView backView;

    @ViewById(R.id.closeView)
    TextView mCloseView;

    @ViewById(R.id.title_text)
    TextView mTitleTextView;

    @ViewById(R.id.forward_btn)
    Button mForwardMenuButton;

    @ViewById(R.id.forward_more_btn)
    Button mForwardMoreMenuButton;

    /**
     * Label of the dropdown built by `setSelectMenu` in the right menu area; the select-menu
     * dialog writes the chosen item name into it.
     */
    TextView mSelectMenuTextView;

    /**
     * Label of the dropdown shown in the title area by `setSelectTitle` or `setClickTitle`; it
     * shows the default or last chosen tab name.
     */
    TextView mCenterSelectMenuTextView;

    /**
     * Dropdown view inflated by `setSelectMenu` into the right menu area. The list, button and
     * icon menu setters hide it and set it to null when they take over the area.
     */
    private View mTitleSelectMenuView;

    /**
     * View currently shown in the title center, either a dropdown or the tab strip.
     * `setTextTitleSync` hides and clears it, and `setIconMenu` checks its id and visibility to
     * choose a button layout.
     */
    View mTitleTabMenuView;

    /**
     * When true, `init` loads the page without waiting for the app list; `launchHiAppActivity`
     * always sets it.
     */
    @Extra("is_without_login")
    public boolean isWithoutLogin;

    @Extra("is_title_hide")
    boolean isTitleHide;

    @Extra("title")
    String hiAppTitle;

    /**
     * Type 0 turns on the default share menu in `init`, blocks the page with an offline animation
     * when there is no network, and cancels the app notification in `onDestroy`.
     */
    @Extra("type")
    int hiAppType;

    @Extra("hi_app_data")
    String hiAppData;

    /**
     * Start URL. `init` may extend it with query parameters, and it is also what
     * `onWebFocusRefresh`, `hideDownloadingAndReload` and several URL checks compare or reload.
     */
    @Extra("hi_app_url")
    String hiAppUrl;

    @Extra("hi_http_head")
    String httpHead;

    @Extra("is_root")
    boolean isRootActivity;

    /**
     * Together with a numeric `hiAppKey`, this flag makes `addHiCode2Header` add the `hicode`
     * request header.
     */
    @Extra("is_index")
    boolean isIndexPage;

    @Extra("createTopicParams")
    public String createTopicParams;

    /**
     * App key. When it is numeric it doubles as the agent or app id for cache lookups, unread
     * reports, uploads, notifications and push matching; several callers parse it and catch the
     * failure when it is not numeric.
     */
    @Extra("hiAppKey")
    String hiAppKey;

    @Extra("hiGroupId")
    long groupId;

    /**
     * Base path passed to the presenter when resolving relative URLs, and forwarded to web views
     * started by `startNewWebview`.
     */
    @Extra("root_path")
    String rootPath;

    @Extra("no_swipeback")
    boolean isNotSupportSwipeBack;

    /**
     * Defaults to true; false stops both `init` and `presetShareMenu` from installing the default
     * share menu.
     */
    @Extra("show_menu")
    boolean showMenu = true;

    // Animation loading
    private ViewStub mAnimationViewStub = null;
    /**
     * Inflated loading-animation layout. `showDownloadingToBlockUI` shows it and makes it swallow
     * touches; `hideDownloading` hides it again.
     */
    private View mAnimationView = null;

    /**
     * Content passed to `ShareHelper` by `menuShare`. It is filled only when the share extra is
     * present, so a share started from the default menu may get null here.
     */
    private ShareMessage shareMessage;

    @Extra("common_webview_intent_public_account")
    long publicAccountId = -1L;

    /**
     * Owns the web view. It is created in `init`, so callbacks that can arrive earlier check it
     * for null before use.
     */
    WebViewController mController;

    /**
     * Set by the page bridge through `setAppMsgRouteListener`. It receives route responses both
     * from the `AppMsgPresenter` callback and from `AppRouteResponseEvent` for sends that have no
     * stored entity.
     */
    private AppMsgRouteListener routeResponseListener;

    /**
     * Created in `init` before the controller. `onPageStarted`, `onPageFinished` and
     * `hideLoadingProgressDelay` use it without a null check, so they rely on `init` having run.
     */
    private HiAppPresenter hiAppPresenter;

    /**
     * Web event listener installed on the controller. It also supplies the network type, the Uri
     * picked in a file chooser and the current URL used when showing the error page.
     */
    private AppMsgPresenter hiAppWebEvent;

    /**
     * Notified with the presenter's network type each time `onNetworkTypeChanged` fires.
     */
    private ConnectionListener connectionListener;

    /**
     * Pending page file-chooser callbacks, the older single-Uri form and the array form.
     * `onActivityResult` answers whichever of the two is non-null.
     */
    ValueCallback<Uri> mUploadMessage;

    ValueCallback<Uri[]> mUploadMessageFor5;

    /**
     * Starts at -2. The three upload bus handlers ignore events while it is negative, so uploads
     * are only forwarded after `pickPics`, `takePic` or `detectFace` store a real agent id.
     */
    long agentId = -2L; // 平台的agentId

    /**
     * Stored by `pickPics` and `takePic`, then passed to `uploadPhotos` when the page's upload
     * event arrives.
     */
    boolean needThumb;

    boolean needOriginal;

    /**
     * Name produced by `BitmapUtil.getFileName` in `takePic`. Result code 4097 checks for this
     * file under `Constant.IMAGE_PATH` to detect a failed capture.
     */
    String webAppUploadFileName;

    /**
     * Share message built by `jsPrepareWebShare`. Unlike `jsSendWebShare`, it uses empty strings
     * for a missing thumbnail or link.
     */
    ShareMessage prepareShareMessage;

    /**
     * Debounce window in milliseconds for `clickMenu`.
     */
    private final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Reset on each page start, so the bridge script and any pending open-app script are injected
     * once per page load in `onPageFinished`.
     */
    private boolean isInjected = false;

    private JsBridge jsBridge;

    long lastClickTime = 0L;

    /**
     * Time of the current menu click. Callers set it before calling `clickMenu`, and `clickMenu`
     * compares it with `lastClickTime`.
     */
    long currentClickTime = 0L;

    /**
     * Title items in page order. Tab positions and dialog indexes are used as indexes into this
     * list, so its order must match the views built from it.
     */
    final List<TitleItemFastJson> mTabMenuItems = new ArrayList<>();

    /**
     * Entries behind the right menu dialogs. The dialog's `which` value indexes this list, so it
     * must keep the order of the names shown.
     */
    final List<MenuItemFastJson> mSelectMenuItems = new ArrayList<>();

    /**
     * Tags put on the four tab text views so `setTabMenuSelected` can find them with
     * `findViewWithTag`. The length of 4 is also the most tabs `setTabTitle` builds.
     */
    private static final String[] TAB_MENU_VIEW_TAG = {"TAB_MENU_VIEW_TAG1", "TAB_MENU_VIEW_TAG2",
            "TAB_MENU_VIEW_TAG3", "TAB_MENU_VIEW_TAG4",};

    /**
     * Receives share results through a weak reference and only logs the result code.
     */
    final Handler shareSuccessHandler = new ShareSuccessHandler(this);

    private ShakeDetector shakeListener;

    /**
     * Last URL passed to `loadURL`, recorded even when the load is skipped. Cookie refresh and the
     * corp-join check read it.
     */
    String currentUrl = "";

    /**
     * Latest page title from `onReceivedTitle`, used as the share title in `menuShare`.
     */
    private String currentTiltle = "";

    /**
     * Makes `createMenu` add the account entry only on its first run with an account id; later
     * rebuilds leave it out.
     */
    private boolean setPublic = false;

    boolean isStopLoading = false;

    /**
     * False from page start until the page finishes, and it stays false when loading was stopped.
     */
    boolean canShare = false;

    final HiWebInputViewStub hiWebInputViewStub = new HiWebInputViewStubImpl();

    private static final int REQUEST_CODE_FOR_MESSAGE_CHOOSER = 0x0A;

    /**
     * File data handed to the page through `pendingListener` in `onPageFinished` once the bridge
     * is ready.
     */
    @Extra("send_to_app_file_data")
    public String sendToAppFileData;

    /**
     * Page callbacks by name, such as `LISTENER_MENU_BUTTON_CLICK`. This is the main route from
     * native events back to the page. Registering a name again replaces the earlier callback, and
     * `onQrCodeGet` removes its entry after one use.
     */
    final HashMap<String, JsFunction> jsFunctionMap = new HashMap<>();

    /**
     * Message keys the page subscribed to. `msgRcv` forwards a cross-page message only when its
     * key is in this set.
     */
    private final Set<String> msgKeySet = new HashSet<>();

    /**
     * URL of the last finished page. `onDestroy` reports it to the cache manager.
     */
    private String finalUrl;

    /**
     * Static guard shared by every instance. Each reset lets one of the global-layout listeners in
     * `refreshTitleWhenMenuChanged` or `onBackHiAppEvent` run once; later layout passes return
     * early until the next reset.
     */
    static boolean isRefreshView = false;

    /**
     * Route sequence number mapped to the waiting message entity, or to null for sends started by
     * `routeAppMsg`. Writes synchronize on it, and `AppRouteResponseEvent` resolves and removes
     * entries.
     */
    final SparseArray<GroupAppMsgEntity> sendMsgList = new SparseArray<>();

    /**
     * Time of the last accepted shake; `onShakeListener` ignores shakes within 3000 ms of it.
     */
    long lastShakeTime = 0L;

    //---------------------------------    view点击事件  ---------------------------------------

    private final View.OnClickListener mTabMenuClickListener = new View.OnClickListener() {

        // Maps the four tab view ids to indexes 0 to 3 and ignores an index past the current tab
        // count. It highlights the tab, then sends the index as a string, so tapping the third tab
        // sends "2".
        @Override
        public void onClick(View view) {
            if (view == null) {
                return;
            }
            int index = -1;
            switch (view.getId()) {
                case R.id.title_tab1:
                    index = 0;
                    break;
                case R.id.title_tab2:
                    index = 1;
                    break;
                case R.id.title_tab3:
                    index = 2;
                    break;
                case R.id.title_tab4:
                    index = 3;
                    break;
                default:
                    break;
            }
            if (index >= 0 && index < mTabMenuItems.size()) {
                setTabMenuSelected(index);
                clickTitle(String.valueOf(index));
            }
        }
    };

    /**
     * Lists every tab name in a dialog. The chosen name becomes the dropdown label, and its index,
     * not the name, goes to the page through `clickTitle`.
     */
    private final View.OnClickListener mCenterSelectMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mTabMenuItems.size() <= 0) {
                return;
            }
            final String[] items = new String[mTabMenuItems.size()];
            for (int i = 0; i < mTabMenuItems.size(); i++) {
                items[i] = mTabMenuItems.get(i).getName();
            }
            DialogManager.getInstance().showItemsDialog(getActivity(), null, items, true,
                    new CustomDialog.CustomDialogDismiss() {

                        @Override
                        public void onDissmiss(Dialog dialog, int which) {
                            if (mCenterSelectMenuTextView != null) {
                                mCenterSelectMenuTextView.setText(items[which]);
                            }
                            clickTitle(String.valueOf(which));
                        }
                    });
        }
    };

    /**
     * icon menu list
     */
    private final View.OnClickListener mIconMenuClickListener = new View.OnClickListener() {

        // Shows the names of `mSelectMenuItems` and sends the chosen item's value through
        // `notifyListener`. With three or more icons, `setIconMenu` removes the first item from
        // that list, so this dialog then shows only the overflow items.
        @Override
        public void onClick(View v) {
            if (mSelectMenuItems.size() <= 0) {
                return;
            }
            final String[] items = new String[mSelectMenuItems.size()];
            for (int i = 0; i < mSelectMenuItems.size(); i++) {
                items[i] = mSelectMenuItems.get(i).getName();
            }
            DialogManager.getInstance().showItemsDialog(getActivity(), null, items, true,
                    new CustomDialog.CustomDialogDismiss() {

                        @Override
                        public void onDissmiss(Dialog dialog, int which) {
                            notifyListener(mSelectMenuItems.get(which).getValue());
                        }
                    });
        }
    };

    /**
     * Null items are shown as empty strings so dialog indexes still line up with
     * `mSelectMenuItems`. The choice updates the dropdown label, then the value goes to the page's
     * send listener.
     */
    private final View.OnClickListener mSelectMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mSelectMenuItems.size() <= 0) {
                return;
            }
            final String[] items = new String[mSelectMenuItems.size()];
            for (int i = 0; i < mSelectMenuItems.size(); i++) {
                MenuItemFastJson item = mSelectMenuItems.get(i);
                items[i] = item != null ? item.getName() : "";
            }
            DialogManager.getInstance().showItemsDialog(getActivity(), null, items, true,
                    new CustomDialog.CustomDialogDismiss() {

                        @Override
                        public void onDissmiss(Dialog dialog, int which) {
                            if (mSelectMenuTextView != null) {
                                mSelectMenuTextView.setText(items[which]);
                            }
                            MenuItemFastJson item = mSelectMenuItems.get(which);
                            if (item != null) {
                                notifyListener(item.getValue());
                            }
                        }
                    });
        }
    };

    /**
     * Stamps `currentClickTime` before calling `clickMenu`, so a choice made within a second of
     * the last accepted menu click is dropped.
     */
    private final View.OnClickListener mListMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mSelectMenuItems.size() <= 0) {
                return;
            }
            final String[] items = new String[mSelectMenuItems.size()];
            for (int i = 0; i < mSelectMenuItems.size(); i++) {
                MenuItemFastJson item = mSelectMenuItems.get(i);
                items[i] = item != null ? item.getName() : "";
            }
            DialogManager.getInstance().showItemsDialog(getActivity(), null, items, true,
                    new CustomDialog.CustomDialogDismiss() {

                        @Override
                        public void onDissmiss(Dialog dialog, int which) {
                            MenuItemFastJson item = mSelectMenuItems.get(which);
                            if (item != null) {
                                currentClickTime = System.currentTimeMillis();
                                clickMenu(item.getValue());
                            }
                        }
                    });
        }
    };

    /**
     * Image long-press menu last shown; `showDialog` returns early while it is still on screen.
     */
    CustomDialog customDialog = null;

    //---------------------------------------  扫描二维码开始    ------------------------------------------------

    QrScanResult qrResult;

    /**
     * Counts refresh events that arrived unauthorized. `onWebRefreshEvent` retries only when the
     * count is exactly 1 and shows the error page after that.
     */
    private int retryTime;

    /**
     * Background QR decoding posts its result here; it is stored in `qrResult` and read only when
     * the user picks the second image-menu entry.
     */
    private final Handler qrScanHandler = new QrScanHandler(this);

    /**
     * 接收图片中二维码的识别结果
     */
    private static class QrScanHandler extends Handler {

        /**
         * Holds the activity weakly, so a late decode message does nothing once the activity is
         * gone. Only messages whose object is a `QrScanResult` replace the stored result.
         */
        private final WeakReference<HiAppActivity> wrActivty;

        QrScanHandler(HiAppActivity activity) {
            wrActivty = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HiAppActivity activity = wrActivty.get();
            if (activity == null) {
                return;
            }
            if (msg.obj instanceof QrScanResult) {
                activity.qrResult = (QrScanResult) msg.obj;
            }
        }
    }

    /**
     * 分享结果回调
     */
    private static class ShareSuccessHandler extends Handler {

        /**
         * Held weakly like the QR handler. The share flow posts results here, and they are only
         * logged.
         */
        private final WeakReference<HiAppActivity> wrActivity;

        ShareSuccessHandler(HiAppActivity activity) {
            wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (wrActivity.get() == null) {
                return;
            }
            LogUtil.d(TAG, "share result: " + msg.what);
        }
    }

    /**
     * 文件上传完成后发送APP消息的回调
     */
    private static class AppMsgRouteCallback implements GroupAppManager.GroupAppRouteListener {

        /**
         * The response is not handled here: each route returns a sequence number, and
         * `AppRouteResponseEvent` matches the reply by that number.
         */
        private final WeakReference<HiAppActivity> wrActivity;

        AppMsgRouteCallback(HiAppActivity activity) {
            wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String response) {
            LogUtil.d(TAG, "APP消息发送成功: " + response);
        }

        @Override
        public void onError(int errorcode, String message) {
            LogUtil.d(TAG, "APP消息发送失败: " + errorcode + "|" + message);
        }
    }

    /**
     * Skips the call while the previous image menu is showing. When a bitmap is present, a
     * `QrScanThread` starts decoding right away so a result may be ready by the time the user
     * chooses. Entry 0 saves the image from its URL. Entry 1 passes the decoded text to
     * `onQrCodeGet`, and does nothing if no result has arrived.
     */
    void showDialog(Bitmap bitmap, final String text) {
        if (customDialog != null && customDialog.dialog.isShowing()) {
            return;
        }
        if (bitmap != null) {
            new QrScanThread(qrScanHandler, bitmap).start();
        }
        final ImageLoader.SaveCallback saveCallback = new ImageLoader.SaveCallback() {

            @Override
            public void onSaved(boolean success) {
                LogUtil.d(TAG, "save image: " + success);
            }
        };
        customDialog = DialogManager.getInstance().showItemsDialog(this, getString(R.string.chat_image_menu_title),
                getResources().getStringArray(R.array.webview_press_image_menu_items), true,
                new CustomDialog.CustomDialogDismiss() {

                    @Override
                    public void onDissmiss(Dialog dialog, int which) {
                        switch (which) {
                            case 0:
                                ImageLoader.getInstance().saveImage(text, saveCallback);
                                break;
                            case 1:
                                if (qrResult != null) {
                                    onQrCodeGet(qrResult.getText());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Opens the scanner through the MDC protocol interpreter without a result callback, so nothing
     * reaches the page from this path.
     */
    @Override
    public void getQrCodeCamera() {
        MdcManager.getInstance().getProtocolInterpreter().create(QrService.class)
                .startQrScanActivity(this);
    }

    /**
     * Opens the scanner for a result and sends the scanned text on to `onQrCodeGet`.
     */
    @UiThread
    @Override
    public void getQrCode() {
        MdcManager.getInstance().getProtocolInterpreter().create(QrService.class)
                .startQrScanActivityForResult(this, new com.baidu.hi.openapis.caller.QrScanResult() {

                    @Override
                    public void onResult(String text) {
                        onQrCodeGet(text);
                    }
                });
    }

    /**
     * 获取到二维码的结果
     *
     * @param result
     */
    public void onQrCodeGet(String result) {
        // Removing the listener makes it one-shot: the page must register `LISTENER_QR_CODE` again
        // before the next scan result can reach it.
        LogUtil.i(TAG, "QR_DEV::onQrCodeGet: " + result);
        JsFunction listenerQrCode = jsFunctionMap.remove("LISTENER_QR_CODE");
        if (listenerQrCode != null) {
            listenerQrCode.call(result);
        }
    }

    //**************************************** 扫描二维码结束    *****************************************//

    public void setLocation(String url) {
    }

    public static void launchHiAppActivity(Context context, String url, String title, int type, boolean isRoot) {
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("is_root", isRoot);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("is_without_login", true);
        WebAppLogReport.getInstance().setType(0);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsBridge = JsBridge.loadModule(JsBridgeManager.getInstance().getModules());
        LogUtil.d(TAG, "WebApp::onCreate");
        HiApplication.getInstance().registerBus(this);
        WebAppLogReport.getInstance().setName(hiAppTitle);
        WebAppLogReport.getInstance().setUrl(hiAppUrl);
        WebAppLogger.setEnabled(true);
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.clickApp, "[END]click app finish.");
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.initWebCore, "[START]start web app, init chrome");
        WebAppDataManager.getInstance().prepare(hiAppKey);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Applies the focused status-bar style once the window is fully created.
        onFocusChangeForStatusBar(true);
    }

    @Override
    protected void onDestroy() {
        // Uses 0 as the app id when the key is not numeric. A URL that cannot be parsed is only
        // logged, so teardown continues.
        long appId = 0L;
        try {
            if (StringUtil2.isNumeric(hiAppKey)) {
                appId = Long.valueOf(hiAppKey);
            }
            WebviewCacheManager.getInstance().onRequest(new URL(finalUrl), appId);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "updateFiles MalformedURLException");
        }
        // Clears the web event listener before unregistering and destroying the controller, so
        // late web callbacks do not reach this activity. After that the menu and title views are
        // emptied and their fields set to null.
        hiWebInputViewStub.release();
        super.onDestroy();
        ProxyManager.getInstance().clearProxy();
        stopShakeListener();
        removeWebViewFromContainer();
        if (mController != null) {
            mController.setWebEventListener((WebViewCallback) null);
        }
        HiApplication.getInstance().unregisterBus(this);
        if (mController != null) {
            mController.onExit();
            mController.onDestroy();
        }
        mTabMenuItems.clear();
        mSelectMenuItems.clear();
        if (titleView != null) {
            titleView.removeAllViews();
            titleView = null;
        }
        if (menuView != null) {
            menuView.removeAllViews();
            menuView = null;
        }
        mTitleTabMenuView = null;
        mTitleSelectMenuView = null;
        hideDownloading();
        hideLoadingProgress();
        // Only type 0 apps cancel the notification, but every instance removes itself as a
        // notifier listener and stops the voice daemon started in `init`.
        if (hiAppType == 0) {
            Notifier.cancelNotification();
        }
        Notifier.removeListener(this);
        VoiceDaemonService.stop(this);
        if (jsBridge != null) {
            jsBridge.release();
        }
        LogUtil.D(TAG, "----onDestory---" + System.currentTimeMillis());
    }

    private void removeWebViewFromContainer() {
        if (webView != null) {
            webView.removeAllViews();
        }
    }

    /**
     * Stores the account id and rebuilds the default menu. Because of `setPublic`, the account
     * entry is only added on the first build that has an id.
     */
    public void setPublicAccountId(long id) {
        publicAccountId = id;
        showDefaultMenu();
    }

    @Override
    public void finish() {
        // Clears the verifying flag before finishing, so no verification stays marked as running
        // after this page closes.
        BeepLogic.getInstance().setVerifying(false);
        super.finish();
        LogUtil.D(TAG, "----finish----");
    }

    /**
     * Runs after any change to the right menu. Button widths are only known after layout, so this
     * resets the shared guard and waits for a layout pass. It then rebuilds the first title kind
     * found in `titleView` (text, dropdown or tabs) so margins use the new widths.
     */
    private void refreshTitleWhenMenuChanged() {
        isRefreshView = false;
        if (null != menuView) {
            menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // 防重
                    if (isRefreshView) {
                        return;
                    }
                    isRefreshView = true;
                    if (null != titleView) {
                        int count = titleView.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View view = titleView.getChildAt(i);
                            if (null != view) {
                                if (view.getId() == R.id.title_text) {
                                    setTextTitleSync(mTitleTextView.getText().toString());
                                    return;
                                } else if (view.getId() == R.id.hi_app_title_select_menu) {
                                    setSelectTitle(mTabMenuItems);
                                    return;
                                } else if (view.getId() == R.id.hi_app_tab_menu_root) {
                                    setTabTitle(mTabMenuItems);
                                    return;
                                }
                            }
                        }
                        // 为空时使用默认标题
                        if (TextUtils.isEmpty(mTitleTextView.getText())) {
                            // When no title kind was found and the text view is empty, falls back
                            // to the launch title.
                            setTextTitle(hiAppTitle);
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @AfterViews
    public void init() {
        // The presenter is created first, because the controller callbacks and several bridge
        // methods use it.
        VoiceDaemonService.start(this);
        hiAppPresenter = new HiAppPresenterImpl(this);
        // 禁用滑动回退
        if (isNotSupportSwipeBack) {
            setSwipeBackEnable(false);
        }
        if (hiAppType == 0 && showMenu) {
            showDefaultMenu();
        }
        // The static `init` runs before a controller is constructed. Listeners are then attached
        // in this order, and the `AppMsgPresenter` forwards route successes to whatever
        // `routeResponseListener` is set at that moment.
        WebViewController.init(this);
        mController = new WebViewController(this);
        mController.initWebView();
        mController.initSettings();
        mController.setProgressBarVisibility(View.GONE);
        mController.setActivity(this);
        mController.setDownloadListener(this);
        mController.attach(this);
        mController.setWebViewListener(this);
        hiAppWebEvent = new AppMsgPresenter(this, new AppMsgRouteListener() {

            @Override
            public void onSuccess(String response) {
                if (routeResponseListener != null) {
                    routeResponseListener.onSuccess(response);
                }
            }
        });
        mController.setWebEventListener(hiAppWebEvent);

        if (!TextUtils.isEmpty(hiAppUrl) && hiAppUrl.startsWith(Constant.BEEP_URL)) {
            // For beep pages, the current time is added as `t` and `v=2` is appended, so each
            // launch requests a distinct URL.
            hiAppUrl = WebAppUtils.appendQueryParam(hiAppUrl, "t", System.currentTimeMillis() + "");
            hiAppUrl = WebAppUtils.appendQueryParam(hiAppUrl, "v", "2");
        }
        HiWebViewContainer container = mController.getWebViewContainer();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (null != webView) {
            webView.removeAllViews();
            webView.addView(container, params);
        }
        if (isTitleHide) {
            titleLayout.setVisibility(View.GONE);
        } else {
            setTextTitleSync(hiAppTitle);
            titleLayout.setVisibility(View.VISIBLE);
        }
        // `parseUrl` runs in the background and posts its UI changes back, so presets from the URL
        // may apply after the steps below.
        parseUrl(hiAppUrl);
        if (hiAppType == 0 && !NetworkUtil.isConnected()) {
            // Type 0 apps with no network get a blocking animation (mode 1) instead of a load;
            // `hideDownloadingAndReload` loads the page later.
            showDownloadingToBlockUI(1);
            return;
        }
        // Pages that need login wait until the app list is fetched; the callback then loads the
        // start URL.
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.initWebCore, "[END]chrome ready.");
        // 用分享的链接或者掌传的链接直接打开webview，并跳过登录态检测
        if (!EappLogic.isAppListFetched() && !isWithoutLogin) {
            // 先获取appList再加载页面
            EappLogic.fetchAppList(new EappLogic.FetchAppListSucCallback() {

                @Override
                public void onFetchSuc() {
                    loadURL(hiAppUrl);
                }
            });
            return;
        }
        loadURL(hiAppUrl);
    }

    /**
     * Returns this activity so the anonymous listeners can pass it as a context.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * 处理硬件按钮的回退功能
     */
    private void onBackKey() {
        // With no page history left, the activity closes. When `getSecondActivity` returns null,
        // it opens the main screen first. Otherwise it hides the keyboard, tells the page the beep
        // gesture check failed, and finishes. Either non-exit path posts `BackHiAppEvent`, which
        // makes the close button visible.
        if (null != mController) {
            if (!mController.canGoBack()) {
                if (null == getSecondActivity()) {
                    IntentUtil.start(this, MainActivity.class);
                    finish();
                    return;
                }
                hideInputWindow();
                CallJsFunctionEvent.callFunction("LISTENER_BEEP_GESTURE_VERIFY", false);
                finish();
                HiApplication.getInstance().postEvent(new BackHiAppEvent());
                return;
            }
            HiApplication.getInstance().postEvent(new BackHiAppEvent());
            mController.goBack();
        }
    }

    private void onWebViewStart() {
        if (mController != null && mController.getWebViewContainer() != null) {
            // Passes the page-visible signal to the web view module, with no arguments.
            NativePageModule.onResume(mController.getWebViewContainer().getWebView(), new Object[]{});
        }
    }

    private void onWebViewStop() {
        if (mController != null && mController.getWebViewContainer() != null) {
            NativePageModule.onPause(mController.getWebViewContainer().getWebView(), new Object[]{});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the controller before telling the page, then reports "visible" to any visibility
        // listener.
        if (mController != null) {
            mController.onResume();
            onWebViewStart();
        }
        setVisibilityChangeResult(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the page first, then pauses the controller, and reports "hidden".
        if (mController != null) {
            onWebViewStop();
            mController.onPause();
        }
        setVisibilityChangeResult(false);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogUtil.D(TAG, "----onUserLeaveHint----");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtil.D(TAG, "----onKeyUp---- keyCode = " + keyCode);
        // Back handling in priority order. A visible input panel is collapsed and consumes the
        // key. If the input is showing, the keyboard is hidden and the page navigates back when
        // the key was tracked. Otherwise the stub gets a chance to handle back. Finally, a
        // tracked, uncancelled key-up navigates back; `isTracking` ensures the matching key-down
        // reached this activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (hiWebInputViewStub.isInputShowing()) {
                    if (hiWebInputViewStub.getInputView() != null
                            && hiWebInputViewStub.getInputView().getRootPanel().getVisibility() == View.VISIBLE) {
                        hiWebInputViewStub.getInputView().hideInputMethod();
                        return true;
                    }
                    if (hiWebInputViewStub.getInputView() != null) {
                        hiWebInputViewStub.getInputView().hideInputMethod();
                    }
                    if (event.isTracking() && !event.isCanceled()) {
                        onBackKey();
                        return true;
                    }
                    return true;
                }
                if (!hiWebInputViewStub.handleBackPressed()) {
                    if (event.isTracking() && !event.isCanceled()) {
                        onBackKey();
                        return true;
                    }
                    break;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Reads navigation-bar presets from the query string off the main thread. Colors come without
     * '#', so `hi_navi_bgcolor=ff0000` becomes `Color.parseColor("#ff0000")`. One shared `try`
     * means a bad value stops every preset after it, and each failure is only logged.
     */
    @Background
    public void parseUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String naviTitle = uri.getQueryParameter("hi_navi_title");
            if (!TextUtils.isEmpty(naviTitle)) {
                hiAppTitle = naviTitle;
                presetNaviTitle(naviTitle);
            }
            String fontColor = uri.getQueryParameter("hi_navi_title_color");
            if (!TextUtils.isEmpty(fontColor)) {
                presetNaviTitleColor(Color.parseColor("#" + fontColor));
            }
            String bgColor = uri.getQueryParameter("hi_navi_bgcolor");
            if (!TextUtils.isEmpty(bgColor)) {
                presetNaviBgColor(Color.parseColor("#" + bgColor));
            }
            String statusBarColor = uri.getQueryParameter("hi_statusbar_color");
            if (!TextUtils.isEmpty(statusBarColor)) {
                presetStatusBarColor(Color.parseColor("#" + statusBarColor));
            }
            String shareMenu = uri.getQueryParameter("hi_navi_share");
            if (!TextUtils.isEmpty(shareMenu)) {
                presetShareMenu(Boolean.parseBoolean(shareMenu));
            }
            String backBtnId = uri.getQueryParameter("hi_navi_backbtn_image");
            if (!TextUtils.isEmpty(backBtnId)) {
                // The query value is used directly as a drawable resource id.
                presetBackbtnImage(Integer.parseInt(backBtnId));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "ParseUrl " + url + " failed.");
        }
    }

    @UiThread
    public void presetBackbtnImage(int id) {
        // Skips the change when the back view is not bound.
        if (null != backView) {
            backView.setBackgroundResource(id);
        }
    }

    @UiThread
    public void presetStatusBarColor(int color) {
        // Applies the color with the third argument set to 0.
        StatusBarUtils.setColor(this, color, 0);
    }

    @UiThread
    public void presetNaviTitle(String title) {
        setTextTitleSync(title);
    }

    @UiThread
    public void presetNaviTitleColor(int color) {
        if (null != mTitleTextView) {
            mTitleTextView.setTextColor(color);
        }
    }

    @UiThread
    public void presetNaviBgColor(int color) {
        if (null != titleLayout) {
            titleLayout.setBackgroundColor(color);
        }
    }

    @UiThread
    public void presetShareMenu(boolean show) {
        // Showing the menu still honors `showMenu`; hiding goes through `setNoneMenu`, which also
        // re-centers the title.
        if (show) {
            if (showMenu) {
                showDefaultMenu();
            }
            return;
        }
        setNoneMenu();
    }

    public void onProgressChanged(HiWebView view, int progress) {
    }

    public void onPageStarted(HiWebView view, String url, Bitmap favicon) {
        // Resets the per-page flags so the next finish injects the bridge again and recomputes
        // `canShare`.
        isInjected = false;
        isStopLoading = false;
        canShare = false;
        hiAppPresenter.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(HiWebView view, String url) {
        // Builds a script that runs once the bridge is ready. For the group-topic agent with app
        // data, it calls `openAppFromNotify` with the data quoted as a JSON string. Pending file
        // data adds a `pendingListener` call. When nothing is pending, null is passed, so only the
        // bridge itself is readied before `injectJs`.
        finalUrl = url;
        if (jsBridge != null && !isInjected) {
            String openAppFunctionString = "";
            if (hiAppKey != null && hiAppKey.equals(String.valueOf(Constant.GROUP_TOPIC_AGENT_ID))) {
                if (!TextUtils.isEmpty(hiAppData)) {
                    LogUtil.d(TAG, "execute group app topic js function. app data is:" + hiAppData);
                    String data = "{data:" + org.json.JSONObject.quote(hiAppData) + "}";
                    openAppFunctionString = "" + "console.log('@@@openAppFromNotify@@');window.openAppFromNotify("
                            + data + ")";
                }
            }
            if (StringUtil2.isNotEmpty(sendToAppFileData)) {
                try {
                    String fileData = toJsonLiteral(sendToAppFileData);
                    openAppFunctionString += "console.log('file.pendingListener');"
                            + "window.BdHiJs.appnative.file.pendingListener(" + fileData + ")";
                } catch (org.json.JSONException e) {
                    LogUtil.e(TAG, "sendToAppFileData parse failed", e);
                }
            }
            if (StringUtil2.isNotEmpty(openAppFunctionString)) {
                LogUtil.d(TAG, "js function: " + openAppFunctionString);
                jsBridge.executeJSAfterBridgeReady(openAppFunctionString);
            } else {
                jsBridge.executeJSAfterBridgeReady(null);
            }
            jsBridge.injectJs(view);
            isInjected = true;
        }

        LogUtil.d(TAG, "WebApp::onPageFinished url: " + url);
        hiAppPresenter.onPageFinished(view, url);
        // A page whose loading was stopped stays unshareable until the next load finishes.
        if (!isStopLoading) {
            canShare = true;
        }
    }

    private static String toJsonLiteral(String json) throws org.json.JSONException {
        // Rewrites JSON text as a literal for a script call. An object or array is serialized
        // again; any other value becomes a quoted string. For example, `[1,2]` stays `[1,2]`,
        // while `abc` and `42` become `"abc"` and `"42"`. Empty input makes `nextValue` throw,
        // which the caller logs.
        Object value = new org.json.JSONTokener(json).nextValue();
        if (value instanceof org.json.JSONObject || value instanceof org.json.JSONArray) {
            return value.toString();
        }
        return org.json.JSONObject.quote(String.valueOf(value));
    }

    public void onReceivedTitle(HiWebView view, String title, String url) {
        LogUtil.d(TAG, "WebApp::onReceivedTitle title: " + title);
        // The page title is always stored for sharing, but it is only shown when no title came
        // from the intent or the URL.
        currentTiltle = title;
        if (TextUtils.isEmpty(hiAppTitle) && !TextUtils.isEmpty(title)) {
            setTextTitle(title);
        }
    }

    public WebResourceResponse shouldInterceptRequest(HiWebView view, String url) {
        // Passes the numeric key as the app id, or 0, so the cache manager can serve a cached
        // response; no response lets the web view load normally.
        long appId = 0L;
        if (StringUtil2.isNumeric(hiAppKey)) {
            appId = Long.valueOf(hiAppKey);
        }
        return WebviewCacheManager.getInstance().getCachedResponse(url, appId);
    }

    @Override
    public void onDownloadFlash(String url) {
    }

    @Override
    public void onPlayVideo(String url) {
    }

    public boolean onJsPrompt(HiWebView view, String url, String message, String defaultValue, JsPromptResult2 result) {
        // The bridge consumes prompts that carry its calls. Returning false leaves every other
        // prompt to the web view's default handling.
        if (jsBridge != null && jsBridge.callJsPrompt(message, result)) {
            return true;
        }
        return false;
    }

    public void onLongPressEmail(String email) {
    }

    public void onLongPressGEO(String geo) {
    }

    public void onLongPressNumber(String number) {
    }

    public void onLongPressSrcAnchor(String url) {
    }

    public void onLongPressImgAnchor(String imageUrl) {
        // Skips the menu when the key contains the group-topic agent id. Otherwise it loads the
        // image and opens the menu whether or not loading succeeded; only a loaded bitmap can be
        // scanned for a QR code.
        LogUtil.i(TAG, "onLongPressImgAnchor: " + imageUrl);
        // 群应用启动的h5不弹出图片菜单
        if (hiAppKey != null && hiAppKey.contains(String.valueOf(Constant.GROUP_TOPIC_AGENT_ID))) {
            return;
        }
        ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {

            @Override
            public void onResponse(Bitmap bitmap, String url) {
                // 如果是二维码则先识别，无论识别成功或失败，都弹出dialog
                showDialog(bitmap, url);
            }

            @Override
            public void onError(String url) {
                showDialog(null, url);
            }
        };
        ImageLoader.getInstance().loadImage(imageUrl, imageListener, null);
    }

    public void onNetworkTypeChanged(int networkType) {
        // Reads the type from the presenter rather than passing the raw argument through.
        LogUtil.I(TAG, "onNetworkTypeChanged:: networkType->" + networkType);
        if (hiAppWebEvent != null && connectionListener != null) {
            int type = hiAppWebEvent.getNetworkType();
            connectionListener.onSuccess(type);
        }
    }

    @Override
    public void setClickTitle(String name, int iconId) {
        // Replaces the title with a clickable label. Every child after the first is removed and
        // the text title is hidden. An `iconId` from 0 up picks a white navbar icon, and an index
        // past the array keeps the default arrow. A negative id hides the icon but keeps its
        // space. A click sends the label text itself, not an index.
        if (titleLayout == null || titleView == null || mTitleTextView == null || TextUtils.isEmpty(name)) {
            return;
        }
        int count = titleView.getChildCount();
        if (count > 1) {
            titleView.removeViews(1, count - 1);
        }
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.GONE);
        }
        mTitleTabMenuView = this.getLayoutInflater().inflate(R.layout.hi_app_title_select_menu, null);
        if (null != mTitleTabMenuView) {
            mCenterSelectMenuTextView = (TextView) mTitleTabMenuView.findViewById(R.id.forward_menu_text);
            titleView.addView(mTitleTabMenuView);
            mCenterSelectMenuTextView.setText(name);
            ImageView iconImage = (ImageView) mTitleTabMenuView.findViewById(R.id.forward_menu_down_indicator);
            int id = R.drawable.hi_app_title_click_down;
            if (iconId > -1) {
                TypedArray iconIds = getResources().obtainTypedArray(R.array.webview_navbar_icon_white);
                if (iconId < iconIds.length()) {
                    id = iconIds.getResourceId(iconId, R.drawable.hi_app_title_click_down);
                }
                iconIds.recycle();
                iconImage.setImageDrawable(ContextCompat.getDrawable(this, id));
            } else {
                iconImage.setVisibility(View.INVISIBLE);
            }
            mTitleTabMenuView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            mTitleTabMenuView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickTitle(mCenterSelectMenuTextView.getText().toString());
                }
            });
        }
    }

    @Override
    public void setConnectionListener(ConnectionListener listener) {
        // Replaces any earlier listener; only one is kept.
        connectionListener = listener;
    }

    @Override
    public void setAppMsgRouteListener(AppMsgRouteListener callback) {
        // Replaces any earlier callback; only the last one receives route responses.
        routeResponseListener = callback;
    }

    @Override
    public void addMsgKey(String key) {
        // Empty keys are ignored, and because this is a set, adding the same key twice has no
        // extra effect.
        if (!TextUtils.isEmpty(key)) {
            msgKeySet.add(key);
        }
    }

    @Override
    public void removeMsgKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            msgKeySet.remove(key);
        }
    }

    @Override
    public void showEmotion(String id) {
        hiWebInputViewStub.setInputListener(this);
        hiWebInputViewStub.showEmotion(this, id);
    }

    @Override
    public void hideInputBar(String id) {
        hiWebInputViewStub.setInputListener(this);
        hiWebInputViewStub.hideInputBar(id);
    }

    @Override
    public void setHeightListener() {
        hiWebInputViewStub.setHeightListener(this);
    }

    /**
     * 获取当前host
     *
     * @return
     */
    private String getHost() {
        // Returns "" when there is no controller or URL, or when parsing throws. Pages are matched
        // by this host in cross-page messaging.
        if (mController == null) {
            return "";
        }
        String url = mController.getCurrentUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            return Uri.parse(url).getHost();
        } catch (Exception e) {
            LogUtil.e(TAG, "getHost error", e);
            return "";
        }
    }

    @Override
    public void msgSend(final String key, final String msg) {
        // Posts the message with the sender's host on the application bus. Every registered
        // instance receives it, including this one, and `onHiAppPageMsgEvent` then keeps only
        // pages on the same host.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(msg)) {
            final HiAppPageMsgEvent event = new HiAppPageMsgEvent();
            event.setHost(getHost());
            event.setKey(key);
            event.setMsg(msg);
            HiApplication.getInstance().postEvent(event);
        }
    }

    @Subscribe
    public void onHiAppPageMsgEvent(HiAppPageMsgEvent event) {
        // Delivers only to pages on the same host; a failure while forwarding is logged instead of
        // thrown back to the bus.
        if (event != null && getHost().equals(event.getHost())) {
            try {
                msgRcv(event.getKey(), event.getMsg());
            } catch (Exception e) {
                LogUtil.e(TAG, "onHiAppPageMsgEvent error", e);
            }
        }
    }

    private void msgRcv(String key, String value) {
        // Forwards only keys the page registered through `addMsgKey`.
        if (mController != null && msgKeySet.contains(key) && mController.getWebViewContainer() != null) {
            NativeWebViewModule.msgRcvListener(mController.getWebViewContainer().getWebView(), key, value);
        }
    }

    @Override
    public void routeAppMsg(final boolean isForward, final List<String> imIds, final String params,
            final String data) {
        // Routing runs on the task executor. A non-numeric key throws inside the `try` and is only
        // logged. The sequence number is stored with a null entity, so the response is passed to
        // `routeResponseListener`. `isForward`, `imIds` and `params` are only logged.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtil.I(TAG, "APP_MSG::routeAppMsg:: params->" + params + " isForward->" + isForward
                            + " imIds->" + imIds);
                    int seq = GroupAppManager.getInstance().routeAppMessage(Long.valueOf(hiAppKey), data,
                            new AppMsgRouteCallback(HiAppActivity.this));
                    synchronized (sendMsgList) {
                        sendMsgList.put(seq, null);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "routeAppMsg error", e);
                }
            }
        });
    }

    @Override
    public void setDefaultMenu() {
        // Exposes `showDefaultMenu` to the page interface.
        showDefaultMenu();
    }

    void gotoPublicAccountDetail(final long accountId) {
        // Opens the account detail page with the cached account, or with a new account that
        // carries only the id when the cache has none.
        PublicAccount item = PublicAccountLogic.getInstance().getAccountFromCache(accountId);
        if (item != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("account", item);
            Intent intent = new Intent();
            intent.putExtras(mBundle);
            intent.setClass(this, PublicAccountDetail.class);
            startActivity(intent);
            return;
        }
        item = new PublicAccount();
        item.setAccountId(accountId);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("account", item);
        Intent intent = new Intent();
        intent.putExtras(mBundle);
        intent.setClass(this, PublicAccountDetail.class);
        startActivity(intent);
    }

    @Override
    public void createMeetingByTopicIdConfIdAndBoxId(long groupId, long topicId, long confId, String boxId) {
        // These three meeting methods do nothing before `init` has created the presenter.
        if (null != hiAppPresenter) {
            hiAppPresenter.createTopicMeeting(this, topicId, groupId, confId, boxId);
        }
    }

    @Override
    public void createMeetingByTopicIdAndConfId(long topicId, long confId) {
        if (null != hiAppPresenter) {
            hiAppPresenter.createTopicMeeting(this, topicId, confId);
        }
    }

    @Override
    public void createMeeting() {
        if (null != hiAppPresenter) {
            hiAppPresenter.createMeeting(this);
        }
    }

    public void loginPassport() {
        // Only logs; no login is started.
        LogUtil.w(TAG, "loginPassportLogic has been removed loginPassport");
    }

    @Override
    public void loginPassportNormal() {
        LogUtil.w(TAG, "loginPassportLogic has been removed loginPassportNormal");
    }

    @Override
    public boolean gotoLogin(LoginLogic.LoginInputData data) {
        // Starts the login flow and returns true without waiting for its outcome.
        LoginLogic.getInstance().login(this, data);
        return true;
    }

    @Override
    public void onAuthedStateChanged() {
        // After the presenter updates, the account-save page returns `RESULT_OK` to its caller and
        // closes.
        if (hiAppPresenter != null) {
            hiAppPresenter.onAuthedStateChanged();
            if ("https://corpass.hi.example/msgroam/saveAccount.html".equals(hiAppUrl)) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean saveAccount(String account, String password) {
        // False when there is no presenter or it reports failure.
        if (hiAppPresenter != null && hiAppPresenter.saveAccount(account, password)) {
            return true;
        }
        return false;
    }

    @Override
    public void getSessionId(org.json.JSONObject params) {
        // The controller is passed along so the session result can reach the page.
        EnterpriseCloudLogic.getInstance().getSession(params, mController);
    }

    @Override
    public void calendarDetail(CalendarData calendarEvent) {
        // The email manager is initialized with this activity before the detail is shown.
        EmailManager.getInstance().init(this);
        EmailManager.getInstance().showCalendarDetail(this, calendarEvent);
    }

    @Override
    public void detectFace(long agentId, final String taskId) {
        // Stores the agent id first. Detection starts only once camera permission is granted; no
        // rationale is shown, and nothing here handles a denial.
        this.agentId = agentId;
        PermissionBuilder.with(getActivity()).camera()
                .callback(new PermissionBuilder.PermissionCallback() {

                    @Override
                    public void onGranted() {
                        hiAppPresenter.startFaceDetect(HiAppActivity.this, taskId);
                    }
                }).showRationale(false).request();
    }

    public void onDetectSuccess(final String faces) {
        // Both detection callbacks only log, on the task executor.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                LogUtil.d(TAG, "onDetectSuccess");
            }
        });
    }

    public void onDetectFail(final int error) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                LogUtil.d(TAG, "onDetectFail error: " + error);
            }
        });
    }

    @Override
    public void checkUrlAndStartNewWebview(final String url) {
        // Resolves the target against the current page and `rootPath`, then opens it as this app
        // with the same key and group id.
        if (!TextUtils.isEmpty(url) && mController != null) {
            String newUrl = hiAppPresenter.resolveUrl(mController.getCurrentUrl(), url, rootPath);
            AppOpenLogic.getInstance().openAppById(this, newUrl, hiAppKey, groupId);
        }
    }

    @Override
    public void startNewCommonWebview(String url) {
        // Input that `StringUtil2.isUrl` rejects is ignored.
        if (!StringUtil2.isUrl(url)) {
            return;
        }
        AppOpenLogic.getInstance().openWebView(this, url);
    }

    public void startNewWebview(Context context, String url) {
        // The new page inherits this app's key, group, type and root path. It is never a root
        // page, and its title bar is shown.
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hiAppKey", hiAppKey);
        intent.putExtra("hiGroupId", groupId);
        intent.putExtra("hi_app_url", url);
        intent.putExtra("is_title_hide", false);
        intent.putExtra("is_auto_finish", false);
        intent.putExtra("is_root", false);
        if (!TextUtils.isEmpty(rootPath)) {
            intent.putExtra("root_path", rootPath);
        }
        intent.putExtra("type", hiAppType);
        context.startActivity(intent);
    }

    @UiThread
    @Override
    public void setTextTitle(String title) {
        // Runs on the UI thread, so it is the form to call from bridge callbacks on other threads.
        setTextTitleSync(title);
    }

    void setTextTitleSync(String title) {
        // Both sides get the same margin, taken from the wider side, so the title stays centered.
        // For example, at density 2 the space is 20. With back 96 and close 80 visible, left is 96
        // + 80 + 20 = 196; a visible menu of 120 makes right 140; so both margins are 196. An
        // empty title changes nothing.
        if (titleLayout == null || titleView == null || mTitleTextView == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        int count = titleView.getChildCount();
        if (count > 1) {
            titleView.removeViews(1, count - 1);
        }
        // Drops any dropdown or tab strip, so `refreshTitleWhenMenuChanged` treats the title as
        // plain text from now on.
        if (mTitleTabMenuView != null) {
            mTitleTabMenuView.setVisibility(View.GONE);
            mTitleTabMenuView = null;
        }
        int space = (int) (getResources().getDisplayMetrics().density * MARGIN_A + 0.5f);
        // 左右按钮宽度未知，取较大一侧作为标题两侧的边距
        int leftWidth = backView.getWidth();
        int rightWidth = backView.getWidth();
        if (mCloseView != null && mCloseView.getVisibility() == View.VISIBLE) {
            leftWidth += (mCloseView.getWidth() + space);
        }
        if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
            rightWidth = menuView.getWidth() + space;
        }
        RelativeLayout.LayoutParams tpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (leftWidth > rightWidth) {
            tpParams.setMargins(leftWidth, 0, leftWidth, 0);
        } else {
            tpParams.setMargins(rightWidth, 0, rightWidth, 0);
        }
        mTitleTextView.setLayoutParams(tpParams);
        mTitleTextView.setText(title);
        mTitleTextView.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("InflateParams")
    public void setSelectTitle(List<TitleItemFastJson> list) {
        // Stores the list as the tab items and shows a dropdown labelled with the first item
        // marked default. With no default, the label keeps the layout's own text. A click opens
        // the tab dialog.
        if (titleLayout == null || titleView == null || list == null || list.size() <= 0) {
            return;
        }

        int count = titleView.getChildCount();
        if (count > 1) {
            titleView.removeViews(1, count - 1);
        }
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.GONE);
        }
        mTabMenuItems.clear();
        mTabMenuItems.addAll(list);
        mTitleTabMenuView = this.getLayoutInflater().inflate(R.layout.hi_app_title_select_menu, null);
        if (mTitleTabMenuView != null) {
            mCenterSelectMenuTextView = (TextView) mTitleTabMenuView.findViewById(R.id.forward_menu_text);
            titleView.addView(mTitleTabMenuView);
            for (TitleItemFastJson item : list) {
                if (item != null) {
                    if (item.isDefault()) {
                        mCenterSelectMenuTextView.setText(item.getName());
                        break;
                    }
                }
            }
            mTitleTabMenuView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            mTitleTabMenuView.setOnClickListener(mCenterSelectMenuClickListener);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void setTabTitle(List<TitleItemFastJson> list) {
        // Builds at most four tabs. Null items are skipped without using a position. Backgrounds
        // depend on position and list size: with three items the tabs get left, center and right
        // shapes. If several items are marked default, the last one wins. Margins follow the same
        // rule as `setTextTitleSync`, with a fixed height.
        if (titleLayout == null || titleView == null || list == null || list.size() <= 0) {
            return;
        }

        int defaultId = 0;
        int count = titleView.getChildCount();
        if (count > 1) {
            titleView.removeViews(1, count - 1);
        }
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.GONE);
        }
        mTabMenuItems.clear();
        mTabMenuItems.addAll(list);
        mTitleTabMenuView = this.getLayoutInflater().inflate(R.layout.hi_app_title_tab_menu, null);
        if (mTitleTabMenuView != null) {
            int i = 0;
            for (TitleItemFastJson item : mTabMenuItems) {
                if (item == null) {
                    continue;
                }
                // Only four tab views exist, so items after the fourth are kept in `mTabMenuItems`
                // but get no view.
                if (i >= 4) {
                    break;
                }
                TextView itemView = null;
                switch (i) {
                    case 0:
                        itemView = (TextView) mTitleTabMenuView.findViewById(R.id.title_tab1);
                        itemView.setTag(TAB_MENU_VIEW_TAG[0]);
                        itemView.setText(item.getName());
                        itemView.setBackgroundResource(R.drawable.hi_app_title_tab_menu_left_bg);
                        break;
                    case 1:
                        itemView = (TextView) mTitleTabMenuView.findViewById(R.id.title_tab2);
                        itemView.setTag(TAB_MENU_VIEW_TAG[1]);
                        itemView.setText(item.getName());
                        if (mTabMenuItems.size() == 2) {
                            itemView.setBackgroundResource(R.drawable.hi_app_title_tab_menu_right_bg);
                        } else {
                            itemView.setBackgroundResource(R.drawable.hi_app_title_tab_menu_center_bg);
                        }
                        break;
                    case 2:
                        itemView = (TextView) mTitleTabMenuView.findViewById(R.id.title_tab3);
                        itemView.setTag(TAB_MENU_VIEW_TAG[2]);
                        itemView.setText(item.getName());
                        if (mTabMenuItems.size() == 3) {
                            itemView.setBackgroundResource(R.drawable.hi_app_title_tab_menu_right_bg);
                        } else {
                            itemView.setBackgroundResource(R.drawable.hi_app_title_tab_menu_center_bg);
                        }
                        itemView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        itemView = (TextView) mTitleTabMenuView.findViewById(R.id.title_tab4);
                        itemView.setTag(TAB_MENU_VIEW_TAG[3]);
                        itemView.setText(item.getName());
                        if (mTabMenuItems.size() == 4) {
                            itemView.setBackgroundResource(R.drawable.hi_app_title_tab_menu_right_bg);
                        }
                        itemView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                if (itemView != null) {
                    if (item.isDefault()) {
                        defaultId = i;
                    }
                    itemView.setOnClickListener(mTabMenuClickListener);
                }
                i++;
            }
            RelativeLayout.LayoutParams tpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tpParams.height = (int) getResources().getDimension(R.dimen.navibar_center_btns_height);
            int space = (int) (getResources().getDisplayMetrics().density * MARGIN_A + 0.5f);
            int leftWidth = backView.getWidth();
            int rightWidth = backView.getWidth();
            if (mCloseView != null && mCloseView.getVisibility() == View.VISIBLE) {
                leftWidth += (mCloseView.getWidth() + space);
            }
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                rightWidth = menuView.getWidth() + space;
            }
            if (leftWidth > rightWidth) {
                tpParams.setMargins(leftWidth, 0, leftWidth, 0);
            } else {
                tpParams.setMargins(rightWidth, 0, rightWidth, 0);
            }
            titleView.addView(mTitleTabMenuView, tpParams);
            mTitleTabMenuView.setLayoutParams(tpParams);
            mTitleTabMenuView.setVisibility(View.VISIBLE);
            setTabMenuSelected(defaultId);
        }
    }

    void setTabMenuSelected(int id) {
        // Marks the tab at `id` selected with color `c_15` and all others with `c_14`. Only
        // positions below both the item count and four are visited.
        for (int i = 0; i < mTabMenuItems.size() && i < TAB_MENU_VIEW_TAG.length; i++) {
            TextView itemView = (TextView) titleView.findViewWithTag(TAB_MENU_VIEW_TAG[i]);
            if (itemView != null) {
                if (i == id) {
                    itemView.setSelected(true);
                    itemView.setTextColor(getResources().getColor(R.color.c_15));
                } else {
                    itemView.setSelected(false);
                    itemView.setTextColor(getResources().getColor(R.color.c_14));
                }
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void setSelectMenu(List<MenuItemFastJson> list) {
        // The menu area is made visible even when the list is empty. A non-empty list replaces the
        // extra children and hides the plain button. The dropdown shows the default item's name,
        // and the title is re-centered afterwards.
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
        if (titleLayout != null && menuView != null && list != null && list.size() > 0) {
            int count = menuView.getChildCount();
            if (count > 1) {
                menuView.removeViews(1, count - 1);
            }
            if (mForwardMenuButton != null) {
                mForwardMenuButton.setVisibility(View.GONE);
            }
            mSelectMenuItems.clear();
            mSelectMenuItems.addAll(list);
            mTitleSelectMenuView = this.getLayoutInflater().inflate(R.layout.hi_app_title_select_menu, null);
            if (null != mTitleSelectMenuView) {
                mSelectMenuTextView = (TextView) mTitleSelectMenuView.findViewById(R.id.forward_menu_text);
                menuView.addView(mTitleSelectMenuView);
                for (MenuItemFastJson item : list) {
                    if (item != null) {
                        if (item.isDefault()) {
                            mSelectMenuTextView.setText(item.getName());
                            break;
                        }
                    }
                }
                mTitleSelectMenuView.setVisibility(View.VISIBLE);
                menuView.setVisibility(View.VISIBLE);
                mTitleSelectMenuView.setOnClickListener(mSelectMenuClickListener);
            }
        }
        refreshTitleWhenMenuChanged();
    }

    @Override
    public void setListMenu(String title, List<MenuItemFastJson> list, View.OnClickListener listener) {
        // A non-empty title gives a text button; no title gives the icon background. The caller's
        // listener handles clicks; the default menu passes one that opens its item dialog. Any
        // select dropdown is discarded first.
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
        if (titleLayout == null || menuView == null || mForwardMenuButton == null || list == null || list.size() <= 0) {
            return;
        }
        int count = menuView.getChildCount();
        if (count > 1) {
            menuView.removeViews(1, count - 1);
        }
        if (mTitleSelectMenuView != null) {
            mTitleSelectMenuView.setVisibility(View.GONE);
            mTitleSelectMenuView = null;
        }
        mSelectMenuItems.clear();
        mSelectMenuItems.addAll(list);
        int padding = (int) (getResources().getDisplayMetrics().density * 10 + 0.5f);
        mForwardMenuButton.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(title)) {
            mForwardMenuButton.setText(title);
            mForwardMenuButton.setBackgroundResource(R.drawable.general_tx_selector);
        } else {
            mForwardMenuButton.setText(null);
            mForwardMenuButton.setBackgroundResource(R.drawable.hi_app_title_right_btn_selector);
        }
        mForwardMenuButton.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.VISIBLE);
        mForwardMenuButton.setOnClickListener(listener);
        refreshTitleWhenMenuChanged();
    }

    @Override
    public void setNoneMenu() {
        // The re-center listener is registered before hiding, so the title is recomputed after the
        // menu collapses.
        if (menuView != null) {
            refreshTitleWhenMenuChanged();
            menuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setButtonMenu(final String title, final String name) {
        // Both title and name are required. The label is shortened by `cutButtonTextString` and
        // falls back to the full title when that returns "". A click sends `name` through the
        // debounced `clickMenu`.
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
        if (titleLayout == null || menuView == null || mForwardMenuButton == null) {
            return;
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(name)) {
            return;
        }
        int count = menuView.getChildCount();
        if (count > 1) {
            menuView.removeViews(1, count - 1);
        }
        if (mTitleSelectMenuView != null) {
            mTitleSelectMenuView.setVisibility(View.GONE);
            mTitleSelectMenuView = null;
        }
        int padding = (int) (getResources().getDisplayMetrics().density * MARGIN_A + 0.5f);
        mForwardMenuButton.setPadding(padding, 0, padding, 0);

        String text = cutButtonTextString(title);
        if (text != null && text.length() > 0) {
            mForwardMenuButton.setText(text);
        } else {
            mForwardMenuButton.setText(title);
        }
        mForwardMenuButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.general_tx_selector));
        mForwardMenuButton.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.VISIBLE);
        mForwardMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "button menu click: " + title);
                currentClickTime = System.currentTimeMillis();
                clickMenu(name);
            }
        });
        refreshTitleWhenMenuChanged();
    }

    /**
     * 获取按钮自适应的文字
     *
     * @param text
     * @return
     */
    private static String cutButtonTextString(String text) {
        // Shortens a label to about 12 GBK bytes without splitting a two-byte character. It counts
        // high-bit bytes among the first 12, and an odd count means the cut would split one. For
        // example, seven characters that each take two high-bit bytes are 14 bytes, an even count,
        // so the first six are kept. "abc" plus six such characters gives an odd count of 9, so 11
        // bytes are kept: "abc" and four characters.
        String result = "";
        try {
            byte[] bytes = text.getBytes("GBK");
            if (bytes.length <= 12) {
                return text;
            }

            int count = 0;
            for (int i = 0; i < 12; i++) {
                if (bytes[i] < 0) {
                    ++count;
                }
            }
            if (count % 2 == 0) {
                result = new String(bytes, 0, 12, "GBK");
            } else {
                result = new String(bytes, 0, 11, "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void setIconMenu(final List<MenuItemFastJson> list, View.OnClickListener listener) {
        if (menuView != null) {
            menuView.setVisibility(View.VISIBLE);
        }
        if (titleLayout == null || menuView == null || mForwardMenuButton == null || list == null || list.size() <= 0) {
            return;
        }
        int count = menuView.getChildCount();
        if (count > 1) {
            menuView.removeViews(1, count - 1);
        }
        if (mTitleSelectMenuView != null) {
            mTitleSelectMenuView.setVisibility(View.GONE);
            mTitleSelectMenuView = null;
        }
        // White icons are used for the buttons and black icons for the dialog entries. The items
        // are copied with their icon index turned into a black drawable id.
        TypedArray iconIds = getResources().obtainTypedArray(R.array.webview_navbar_icon_white);
        int iconLen = iconIds.length();
        int[] resIds = new int[iconLen];
        for (int i = 0; i < iconLen; i++) {
            resIds[i] = iconIds.getResourceId(i, R.drawable.hi_app_title_menu_icon);
        }
        TypedArray icons = getResources().obtainTypedArray(R.array.webview_navbar_icon_black);
        int len = icons.length();
        int[] ids = new int[len];
        for (int i = 0; i < len; i++) {
            ids[i] = icons.getResourceId(i, R.drawable.hi_app_menu_icon_icon2);
        }
        icons.recycle();

        List<MenuItemFastJson> tmp = new ArrayList<>();
        for (MenuItemFastJson item : list) {
            MenuItemFastJson now = new MenuItemFastJson();
            now.setIconId(ids[item.getIconId()]);
            now.setName(item.getName());
            now.setValue(item.getValue());
            tmp.add(now);
        }
        mSelectMenuItems.clear();
        mSelectMenuItems.addAll(tmp);
        mForwardMenuButton.setText(null);
        // When a tab strip of more than two tabs is showing, only one button fits: a single item
        // shows its icon, and more items show a "more" button with the caller's listener.
        // Otherwise, one item shows one icon and two items show two icons. Three or more show the
        // first icon and a "more" button, and the first item is dropped from the dialog list.
        if (mTitleTabMenuView != null && mTitleTabMenuView.getId() == R.id.hi_app_tab_menu_root
                && mTitleTabMenuView.getVisibility() == View.VISIBLE && mTabMenuItems.size() > 2) {
            if (list.size() == 1) {
                mForwardMenuButton.setVisibility(View.VISIBLE);
                mForwardMenuButton.setBackgroundResource(resIds[list.get(0).getIconId()]);
                mForwardMenuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        notifyListener(list.get(0).getValue());
                    }
                });
            } else {
                mForwardMenuButton.setVisibility(View.VISIBLE);
                mForwardMenuButton.setBackgroundResource(R.drawable.hi_app_title_menu_more);
                mForwardMenuButton.setOnClickListener(listener);
            }
        } else {
            if (list.size() == 1) {
                mForwardMenuButton.setVisibility(View.VISIBLE);
                mForwardMenuButton.setBackgroundResource(resIds[list.get(0).getIconId()]);
                mForwardMenuButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyListener(list.get(0).getValue());
                    }
                });
            } else if (list.size() == 2) {
                if (mForwardMoreMenuButton != null) {
                    // The second button is added back because the earlier `removeViews` took it
                    // out of `menuView`.
                    menuView.addView(mForwardMoreMenuButton);
                    mForwardMenuButton.setVisibility(View.VISIBLE);
                    mForwardMenuButton.setBackgroundResource(resIds[list.get(0).getIconId()]);
                    mForwardMenuButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            notifyListener(list.get(0).getValue());
                        }
                    });

                    mForwardMoreMenuButton.setVisibility(View.VISIBLE);
                    mForwardMoreMenuButton.setBackgroundResource(resIds[list.get(1).getIconId()]);
                    mForwardMoreMenuButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            notifyListener(list.get(1).getValue());
                        }
                    });
                    // Re-runs the text title so its margins account for the wider two-button menu.
                    if (mTitleTextView != null && mTitleTextView.getVisibility() == View.VISIBLE) {
                        setTextTitleSync(mTitleTextView.getText().toString());
                    }
                }
            } else {
                if (mForwardMoreMenuButton != null) {
                    menuView.addView(mForwardMoreMenuButton);
                    mForwardMenuButton.setVisibility(View.VISIBLE);
                    mForwardMenuButton.setBackgroundResource(resIds[list.get(0).getIconId()]);
                    mForwardMenuButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            notifyListener(list.get(0).getValue());
                        }
                    });

                    mForwardMoreMenuButton.setVisibility(View.VISIBLE);
                    mForwardMoreMenuButton.setBackgroundResource(R.drawable.hi_app_title_menu_more);
                    mForwardMoreMenuButton.setOnClickListener(listener);
                    mSelectMenuItems.remove(0);
                    if (mTitleTextView != null && mTitleTextView.getVisibility() == View.VISIBLE) {
                        setTextTitleSync(mTitleTextView.getText().toString());
                    }
                }
            }
        }
        menuView.setVisibility(View.VISIBLE);
        refreshTitleWhenMenuChanged();
    }

    @Override
    public View.OnClickListener getIconMenuClickListener() {
        return mIconMenuClickListener;
    }

    @Override
    public View.OnClickListener getListMenuClickListener() {
        return mListMenuClickListener;
    }

    @Override
    public void callback(String data) {
        // Sends file status data to the page; any exception is logged.
        try {
            JsFunction listener = jsFunctionMap.get("LISTENER_FILE_SET_STATUS");
            if (listener != null) {
                listener.call(data);
            }
        } catch (Exception e) {
            LogUtil.E(TAG, e.getMessage());
        }
    }

    public void notifyListener(String data) {
        // Sends a menu value to the page's notify-send listener, if it registered one.
        LogUtil.I(TAG, "APP_MSG::notifyListener::  args->" + data);
        JsFunction listener = jsFunctionMap.get("LISTENER_NOTIFY_SEND");
        if (listener != null) {
            listener.call(data);
        }
    }

    @Override
    public void notifySend(WebViewPresenter presenter, AppNotification notification) {
        LogUtil.I(TAG, "APP_MSG::notifySend:: 显示通知内容");
        // Stamps the notification with the app key as its agent id. A non-numeric key throws and
        // is caught, so no notification is shown then.
        try {
            if (notification != null) {
                notification.agentId = Long.valueOf(hiAppKey);
            }
            new Notifier(getActivity(), presenter).showAppNotification(notification);
        } catch (Exception e) {
            LogUtil.E(TAG, "APP_MSG::notifySend:: e->" + e.getMessage());
        }
    }

    @UiThread
    public void clickDialog(String data, String contents) {
        // The page gets the button data, and the button's content is shown as a long toast when it
        // is non-empty.
        JsFunction listener = jsFunctionMap.get("LISTENER_DIALOG_CLICK");
        if (listener != null) {
            listener.call(data);
        }
        if (contents != null && contents.length() > 0) {
            Toast toast = Toast.makeText(this, contents, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @UiThread
    public void clickChecklboxDialog(String data, String contents) {
        // Same as `clickDialog`, but for the checkbox dialog listener.
        JsFunction listener = jsFunctionMap.get("LISTENER_SHOW_CHECKBOX");
        if (listener != null) {
            listener.call(data);
        }
        if (contents != null && contents.length() > 0) {
            Toast toast = Toast.makeText(this, contents, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void clickMenu(String data) {
        // 连续点击拦截
        if ((currentClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            // With `lastClickTime` at 0 the first click always passes. Clicks at 5000 and then
            // 5600 ms differ by 600, so the second is dropped. Only accepted clicks move
            // `lastClickTime` forward.
            JsFunction listener = jsFunctionMap.get("LISTENER_MENU_BUTTON_CLICK");
            if (listener != null) {
                listener.call(data);
            }
            lastClickTime = currentClickTime;
        }
    }

    public void clickTitle(String data) {
        // Receives a tab index from the tab strip or dropdown, or the label text from
        // `setClickTitle`.
        JsFunction listener = jsFunctionMap.get("LISTENER_TITLE_MENU_CLICK");
        if (listener != null) {
            listener.call(data);
        }
    }

    public void registerJsFunction(String name, JsFunction jsFunction) {
        // Replaces any earlier callback under the same name.
        jsFunctionMap.put(name, jsFunction);
    }

    @Override
    @Background
    public void checkUpdate() {
    }

    /**
     * 隐藏软键盘
     */
    private void hideInputWindow() {
        // Hides the keyboard only when some view has focus and a window token.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm =
                    (InputMethodManager) TextUtil.requireNonNull(getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Hands every download URL to whichever app handles `ACTION_VIEW`; nothing is downloaded
        // here.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 显示下载等待动画并屏蔽用户动作（点击等）
     *
     * @param mode 表示动画图菜单矢量图编号
     */
    public void showDownloadingToBlockUI(int mode) {
        // The stub is inflated only on the first call; the field then stays set, so later calls
        // just look up the inflated layout by id. `mode` picks the gif. Consuming `ACTION_DOWN`
        // claims each touch, so taps do not reach the page below.
        LogUtil.d(TAG, "WebApp::showDownloadingToBlockUI type: " + mode);

        if (null == mAnimationViewStub) {
            mAnimationViewStub = (ViewStub) findViewById(R.id.hi_loading_animation_stub);
            if (null != mAnimationViewStub) {
                mAnimationView = mAnimationViewStub.inflate();
            }
        }
        mAnimationView = findViewById(R.id.hi_loading_animation_layout);
        mAnimationView.setVisibility(View.VISIBLE);

        final GifView gif = (GifView) mAnimationView.findViewById(R.id.gif_view);
        if (gif != null) {
            gif.setGifType(mode);
        }

        if (null != mAnimationView) {
            mAnimationView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
                }
            });
        }
    }

    /**
     * 隐藏下载等待动画并恢复用户动作
     */
    private void hideDownloading() {
        // Also removes the touch blocker, so the page gets input again.
        if (null != mAnimationView) {
            LogUtil.d(TAG, "WebApp::hideDownloading");
            mAnimationView.setVisibility(View.GONE);
            mAnimationView.setOnTouchListener(null);
        }
    }

    public void hideDownloadingAndReload() {
        // Clears the offline block and loads the start URL again.
        hideDownloading();
        loadURL(hiAppUrl);
    }

    /**
     * 是否显示进度条界面
     *
     * @return true 正在显示； false 未显示
     */
    public boolean isProgressShown() {
        // True when the overlay is either shown on screen or only set to visible.
        if (mLoadingProgressView != null
                && (mLoadingProgressView.isShown() || mLoadingProgressView.getVisibility() == View.VISIBLE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示进度条
     */
    @Override
    public void showLoadingProgress(String info) {
        // Shows the overlay without the timed hide.
        showLoadingProgress(info, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showLoadingProgress(String info, boolean autoHide) {
        // An empty message falls back to the "updating" text. The overlay consumes every touch
        // while shown. With `autoHide`, it hides after 5000 ms even if something else has already
        // hidden it.
        if (mLoadingTextView != null) {
            mLoadingTextView.setText(!TextUtils.isEmpty(info) ? info : getString(R.string.updating));
        }
        if (null != mLoadingProgressView) {
            LogUtil.d(TAG, "WebApp::showLoadingProgress info: " + info);
            mLoadingProgressView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    return true;
                }
            });
            if (autoHide) {
                mLoadingProgressView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideLoadingProgress();
                    }
                }, 5 * 1000);
            }
        }
    }

    public void showLoadingProgress(boolean autoHide) {
        showLoadingProgress(null, autoHide);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void hideLoadingProgress() {
        // Also clears the touch blocker installed by `showLoadingProgress`.
        if (null != mLoadingProgressView) {
            LogUtil.d(TAG, "WebApp::hideLoadingProgress");
            mLoadingProgressView.setVisibility(View.GONE);
            mLoadingProgressView.setOnTouchListener(null);
        }
    }

    @Override
    public void hideLoadingProgressDelay() {
        // The presenter decides when the overlay goes away.
        hiAppPresenter.hideLoadingProgress();
    }

    @Override
    public void quitApp() {
        finish();
    }

    @UiThread
    @Override
    public void showCheckBoxDialog(String message, boolean isShowCancle, List<DialogItemFastJson> items,
            final DialogItemFastJson neutralButtonItem, final DialogItemFastJson positiveButtonItem) {
        // A null list becomes empty. Items whose `isSelected` is above 0 start checked. The chosen
        // positions are mapped back to names, for example `["a","c"]`. The positive button uses
        // its own item's content, and any other button uses the neutral item's.
        if (items == null) {
            items = new ArrayList<>();
        }
        final List<DialogItemFastJson> dialogItems = items;

        String[] strs = new String[dialogItems.size()];
        List<Integer> tmpItems = new ArrayList<>();
        for (int i = 0; i < dialogItems.size(); i++) {
            strs[i] = dialogItems.get(i).getName();
            if (dialogItems.get(i).getIsSelected() > 0) {
                tmpItems.add(i);
            }
        }
        int[] selectItems = new int[tmpItems.size()];
        for (int i = 0; i < tmpItems.size(); i++) {
            selectItems[i] = tmpItems.get(i);
        }
        DialogManager.getInstance()
                .showCheckBoxDialog(HiAppActivity.this, message,
                        positiveButtonItem != null ? positiveButtonItem.getName() : null,
                        neutralButtonItem != null ? neutralButtonItem.getName() : null, strs, selectItems,
                        new DialogManager.CheckBoxDialogOkClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int button, int[] positions) {
                                JSONArray selected = new JSONArray();
                                if (positions != null) {
                                    for (int position : positions) {
                                        selected.add(dialogItems.get(position).getName());
                                    }
                                }
                                DialogItemFastJson curBtn = button == DialogInterface.BUTTON_POSITIVE
                                        ? positiveButtonItem : neutralButtonItem;
                                clickChecklboxDialog(selected.toJSONString(),
                                        curBtn == null ? "" : curBtn.getContent());
                            }
                        }).setCancelable(isShowCancle);
    }

    @UiThread
    @Override
    public void showListDialog(String title, boolean isShowCancle, String cancelButtonName,
            final List<DialogItemFastJson> items) {
        // An empty list shows nothing. The chosen row's index, as a string, and that row's content
        // go to `clickDialog`.
        if (items == null || items.size() <= 0) {
            return;
        }
        String[] strs = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            strs[i] = items.get(i).getName();
        }
        DialogManager.getInstance()
                .showListDialog(HiAppActivity.this, title, strs, cancelButtonName,
                        new CustomDialog.CustomDialogDismiss() {

                            @Override
                            public void onDissmiss(Dialog dialog, int which) {
                                clickDialog(String.valueOf(which), items.get(which).getContent());
                            }
                        }, null).setCancelable(isShowCancle);
    }

    @UiThread
    @Override
    public void shake() {
        // Plays the shake animation on the root view, if both exist.
        Animation shake = AnimationUtils.loadAnimation(HiAppActivity.this, R.anim.a_anim);
        if (rootView != null && shake != null) {
            rootView.startAnimation(shake);
        }
    }

    @Override
    public void refreshCookie(String url) {
        // Empty URLs are ignored.
        if (!TextUtils.isEmpty(url)) {
            setCookie(url);
        }
    }

    @Subscribe
    public void onRefreshCookieEvent(RefreshCookieEvent event) {
        // Re-applies cookies for the URL last loaded.
        LogUtil.d(TAG, "onRefreshCookieEvent:" + currentUrl);
        if (!TextUtils.isEmpty(currentUrl)) {
            refreshCookie(currentUrl);
        }
    }

    @Override
    public void startMessageChooser(final long imid, final int chatType, final int messageType) {
        LogUtil.d(TAG, "MessageChooser::startMessageChooser: " + imid + "|" + chatType + "|" + messageType);

        // Only the fixed report template may open the message chooser, and it needs a positive
        // imid and chat type. Open chat screens are finished first so only one exists. Chat types
        // map 2→2, 3→6 and 4→7, and any other type maps to 1; the result returns under
        // `REQUEST_CODE_FOR_MESSAGE_CHOOSER`.
        if (TextUtils.isEmpty(hiAppUrl)
                || !hiAppUrl.startsWith("https://im.hi.example/impeach/template/hiDenounce.html")) {
            // 只有特定模板可以使用聊天记录选择器
            LogUtil.e(TAG, "MessageChooser::startMessageChooser no permission. ");
            return;
        }
        if (imid <= 0 || chatType <= 0) {
            LogUtil.e(TAG, "MessageChooser::startMessageChooser missing parameters. ");
            return;
        }

        // 启动前先将所有已存在的Chat关闭，避免出现多个Chat实例
        for (Activity activity : activities) {
            if (activity instanceof Chat) {
                activity.finish();
            }
        }

        ConversationLogic.getInstance().setChooserType(messageType);

        // 会话类型转换为聊天界面类型
        int convType;
        switch (chatType) {
            case 2:
                convType = 2;
                break;
            case 3:
                convType = 6;
                break;
            case 4:
                convType = 7;
                break;
            default:
                convType = 1;
                break;
        }

        hideInputWindow();
        Intent toChatIntent = new Intent();
        toChatIntent.setClass(this, Chat.class);
        toChatIntent.putExtra("IS_MESSAGE_CHOOSER", true);
        toChatIntent.putExtra("chatUserImid", imid);
        toChatIntent.putExtra("chat_intent_type", convType);
        startActivityForResult(toChatIntent, REQUEST_CODE_FOR_MESSAGE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 消息选择器的回传值
        if (requestCode == REQUEST_CODE_FOR_MESSAGE_CHOOSER) {
            // Anything other than OK resets the chooser type to 0. A non-empty chosen result goes
            // to `LISTENER_MESSAGE_CHOOSER`.
            LogUtil.d(TAG, "MessageChooser::onActivityResult resultCode: " + resultCode);
            if (resultCode != RESULT_OK) {
                ConversationLogic.getInstance().setChooserType(0);
                return;
            }
            String data2Js = ConversationLogic.getInstance().getChooserResult();
            LogUtil.d(TAG, "MessageChooser::onActivityResult result: " + data2Js);
            if (TextUtils.isEmpty(data2Js)) {
                return;
            }
            JsFunction listener = jsFunctionMap.get("LISTENER_MESSAGE_CHOOSER");
            if (listener != null) {
                listener.call(data2Js);
            }
            return;
        }

        // 邮箱文件夹 回传值
        if (requestCode == 11) {
            // Code 11 comes from the email folder settings or from `EmailRefreshEvent`. On OK it
            // opens the folder for the start URL, and the activity finishes in every case.
            LogUtil.d(TAG, "NotifyMail::Callback by folder settings: " + resultCode);
            if (resultCode == RESULT_OK) {
                String openUrl = hiAppUrl;
                EmailManager.getInstance().openFolder(this, openUrl);
            }
            finish();
            return;
        }

        // 拍照片
        if (requestCode == 4097) {
            // Code 4097 is the camera capture started by `takePic`. On OK, the file check runs off
            // the main thread and reports a failure when no file was written. Any other result
            // reports upload event 1.
            if (resultCode == RESULT_OK) {
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        String path = Constant.IMAGE_PATH + webAppUploadFileName;
                        if (!new File(path).exists()) {
                            openCameraFailed();
                        }
                    }
                });
                return;
            }
            PicUploadLogic.getInstance().notifyUploadEvent(1);
            return;
        }

        // 输入框 拍照片
        if (requestCode == 4098) {
            // Camera capture from the input bar. The page gets a two-element list: an empty first
            // entry and the photo path.
            if (resultCode != RESULT_OK || hiWebInputViewStub.getInputView() == null) {
                return;
            }
            String fileName = Constant.IMAGE_PATH + hiWebInputViewStub.getInputView().getFileName();
            LogUtil.d(TAG, "拍照返回: " + fileName);
            List<String> params = new ArrayList<>();
            params.add("");
            params.add(fileName);
            JsFunction listener = jsFunctionMap.get("LISTENER_INPUT_METHOD");
            if (listener != null) {
                listener.call(params);
            }
            return;
        }

        // 语音输入
        if (requestCode == 13) {
            // Voice input. A `voice_result` is kept in the voice stub for editing. Without one,
            // `voice_send` is sent straight to the page when it is shorter than the input limit;
            // otherwise a toast reports the text is too long.
            if (resultCode == RESULT_OK) {
                HiWebInputView view = hiWebInputViewStub.getInputView();
                if (view != null) {
                    if (view.getVoiceInputStub() != null && data != null) {
                        CharSequence result = data.getCharSequenceExtra("voice_result");
                        if (result == null) {
                            CharSequence send = data.getCharSequenceExtra("voice_send");
                            if (send.toString().length() < view.getmInputLimit()) {
                                sendInputContent(view.getInputId(), send.toString());
                                view.getVoiceInputStub().setResult(null);
                            } else {
                                MiscUtils.showToast(R.string.chat_text_length_beyond);
                            }
                        } else {
                            view.getVoiceInputStub().setResult(result);
                        }
                    }
                }
            }
            return;
        }

        // 网页选择文件 回传
        if (mUploadMessage != null || mUploadMessageFor5 != null) {
            // A page file chooser is waiting. Cancel answers both callbacks with null. Otherwise
            // the presenter resolves the Uri, the array form gets one element or null, both fields
            // are cleared, and the controller sees the result.
            if (resultCode == RESULT_CANCELED) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                if (mUploadMessageFor5 != null) {
                    mUploadMessageFor5.onReceiveValue(null);
                }
            } else {
                Uri result = hiAppWebEvent.getUploadUri(requestCode, data);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                }
                if (mUploadMessageFor5 != null) {
                    mUploadMessageFor5.onReceiveValue(result != null ? new Uri[]{result} : null);
                }
                mUploadMessage = null;
                mUploadMessageFor5 = null;
                if (mController != null) {
                    mController.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Subscribe
    public void onEmailRefreshEvent(EmailRefreshEvent event) {
        // Replays the folder result as `RESULT_OK` with no data.
        onActivityResult(event.getRequestCode(), RESULT_OK, null);
    }

    @Override
    public void reportAppUnread(long gid, int totalUnreadCount, boolean isImmediately) {
        // Uses the numeric key as agent id, or falls back to the cached active agent. It stops
        // when neither is positive. A positive count clears `lastRead`, and zero marks read up to
        // `lastUpdate`. `isImmediately` saves the whole record; otherwise only the count is
        // updated.
        LogUtil.d(TAG, "unreadCount: " + totalUnreadCount + " gid:" + gid);
        int agentID = 0;
        if (StringUtil2.isNumeric(hiAppKey)) {
            agentID = Integer.valueOf(hiAppKey);
        }
        LogUtil.d(TAG, "gid: " + gid + " agentID: " + agentID);
        if (agentID <= 0) {
            agentID = (int) PersonalActiveCenterLogic.getInstance().getCachedAgentId();
        }
        if (agentID <= 0) {
            LogUtil.e(TAG, "reportAppUnread unreadCount|gid ->" + totalUnreadCount + "|" + gid);
            return;
        }
        GroupApp groupApp = GroupAppManager.getInstance().getGroupApp(gid, agentID);
        if (groupApp != null) {
            groupApp.setUnreadCount(totalUnreadCount);
            if (totalUnreadCount > 0) {
                groupApp.setLastRead(0L);
            } else {
                groupApp.setLastRead(groupApp.getLastUpdate());
            }
            if (isImmediately) {
                GroupAppManager.getInstance().updateGroupApp(groupApp);
            } else {
                GroupAppManager.getInstance().updateUnreadCount(gid, agentID, totalUnreadCount);
            }
        }
    }

    @Override
    public void luckyMoneyMyRecord() {
        // Opens the lucky-money screen at fragment key 5 without swipe-back.
        Intent intent = new Intent(this, LuckyMoneyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_key", 5);
        intent.putExtras(bundle);
        startActivityWithoutSwipe(intent);
    }

    @Override
    public void walletBalance() {
        // Each wallet entry calls `initWallet` before the wallet action.
        WalletManager.getInstance().initWallet(HiAppActivity.this);
        WalletManager.getInstance().startWalletBalance(this);
    }

    @Override
    public void walletMain() {
        WalletManager.getInstance().initWallet(HiAppActivity.this);
        WalletManager.getInstance().startWallet(this);
    }

    @Override
    public void walletPay(String redirectUrl) {
        WalletManager.getInstance().initWallet(HiAppActivity.this);
        WalletManager.PayResultListener walletListener = new WalletManager.PayResultListener() {

            @Override
            public void onResult(int resultCode, String resultMsg) {
                // The page gets `LISTENER_WALLET_SUCCESS` for paid or still paying, and
                // `LISTENER_WALLET_FAIL` for any other status.
                LogUtil.d(TAG, "walletPay result: " + resultCode);
                // 给予h5的回调函数: paid or being paid is success (as a lucky money payment takes it), else fail
                WALLET_PAY_STATUS status = WALLET_PAY_STATUS.parse(resultCode);
                CallJsFunctionEvent.callFunction(status == WALLET_PAY_STATUS.SUCCESS
                        || status == WALLET_PAY_STATUS.PAYING ? "LISTENER_WALLET_SUCCESS" : "LISTENER_WALLET_FAIL", null);
            }
        };
        WalletManager.getInstance().pay(HiAppActivity.this, redirectUrl, walletListener);
    }

    @Override
    public void walletBrowse(String url) {
        // Opens the URL in the wallet's light-app browser.
        WalletManager.getInstance().initWallet(HiAppActivity.this);
        startActivity(new Intent(HiAppActivity.this, LightappBrowseActivity.class).putExtra("jump_url", url));
    }

    // 设置返回按钮
    public void setBackListener(View view) {
        // Takes a View so it can serve as a click handler; it behaves like the hardware back key.
        onBackKey();
    }

    // 设置关闭按钮
    public void setCloseListener(View view) {
        // Posts the close-all event. Every instance, this one included, reacts in
        // `onCloseAllHiAppEvent`.
        hideInputWindow();
        HiApplication.getInstance().postEvent(new CloseAllHiAppEvent());
    }

    //------------------- 拍照 选图处理 开始 ----------------

    public boolean pickPics(long agentId, int maxCount, boolean needThumb, boolean needOriginal,
            MediaCallback<MediaItem> callback) {
        // Stores the upload settings read later by the upload event handlers, then opens the
        // picture picker under this class name. It always returns true.
        this.needThumb = needThumb;
        this.needOriginal = needOriginal;
        this.agentId = agentId;
        BitmapUtil.pickPictures(this, maxCount, this.getClass().getName(), needOriginal);
        return true;
    }

    public boolean takePic(long agentId, boolean needThumb, boolean needOriginal,
            MediaCallback<MediaItem> callback) {
        // The generated name is kept so the camera result handler can find the file.
        this.webAppUploadFileName = BitmapUtil.getFileName();
        this.needThumb = needThumb;
        this.needOriginal = needOriginal;
        this.agentId = agentId;
        BitmapUtil.takePicture(this, webAppUploadFileName, 4097);
        return true;
    }

    void openCameraFailed() {
        // Reports failure as a task with an empty path and status -9, so the page's status
        // listener learns the capture failed.
        PicUploadLogic.getInstance().notifyUploadEvent(1);
        FileTask item = new FileTask("");
        item.setStatus(-9);
        List<FileTask> list = new ArrayList<>();
        list.add(item);
        HiApplication.getInstance().postEvent(new PicJsUploadStatusChangeEvent(list));
    }

    @Subscribe
    public void onPicJsUploadEvent(PicJsUploadEvent event) {
        // Forwards page-side upload events only after an agent id was stored.
        if (agentId < 0L || event == null || event.getPhotos() == null) {
            return;
        }
        PicUploadLogic.getInstance().uploadPhotos(event, needThumb, agentId);
    }

    @Subscribe
    public void onPicJsUploadResultEvent(PicJsUploadResultEvent event) {
        // Sends upload results back into the web view.
        if (agentId < 0L || event == null || event.getData() == null) {
            return;
        }
        PicUploadLogic.getInstance().replyUploadResult(event, mController.getWebViewContainer().getWebView());
    }

    @Subscribe
    public void onPicJsUploadStatusChangeEvent(PicJsUploadStatusChangeEvent event) {
        // Sends status changes only when at least one entity is present.
        if (agentId < 0L || event == null || event.getEntities() == null || event.getEntities().size() <= 0) {
            return;
        }
        PicUploadLogic.getInstance().replyUploadStatus(event, mController.getWebViewContainer().getWebView());
    }

    @UiThread
    public void showToast(String info, int duration) {
        // Zero or negative durations give a short toast, and anything else a long one.
        if (duration <= 0) {
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showYesnoDialog(final String message, final boolean isShowCancle, final String btnNo,
            final DialogItemFastJson btnRight, final DialogItemFastJson btnMiddle) {
        // Needs at least one button. With both, a three-button dialog maps number 1 to "-1" with
        // the middle button's content, 0 to "0" and other numbers to "1", both with the right
        // button's content. With one button, positive sends "0" without a toast and the other
        // button sends "1" with its content.
        if (btnRight == null && btnMiddle == null) {
            return;
        }

        if (btnRight != null && btnMiddle != null) {
            DialogManager.getInstance()
                    .showYesNoNeutralDialog(HiAppActivity.this, message, btnNo, btnMiddle.getName(),
                            btnRight.getName(), new DialogManager.YesNoDialogNeutralClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int number) {
                                    String data = number == 1 ? "-1" : (number == 0 ? "0" : "1");
                                    DialogItemFastJson curBtn = number == 1 ? btnMiddle : btnRight;
                                    clickDialog(data, curBtn == null ? "" : curBtn.getContent());
                                }
                            }).setCancelable(isShowCancle);
        } else {
            final DialogItemFastJson btn = btnRight == null ? btnMiddle : btnRight;
            DialogManager.getInstance()
                    .showYesNoDialog(HiAppActivity.this, message, btnNo, btn.getName(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    String data = button == DialogInterface.BUTTON_POSITIVE ? "0" : "1";
                                    DialogItemFastJson curBtn = button == DialogInterface.BUTTON_POSITIVE ? null : btn;
                                    clickDialog(data, curBtn == null ? "" : curBtn.getContent());
                                }
                            }).setCancelable(isShowCancle);
        }
    }

    public String getEmailFolderList(String id) {
        // Returns "" when there is no presenter.
        if (hiAppPresenter != null) {
            return hiAppPresenter.getEmailFolderList(this, hiAppUrl, id);
        }
        return "";
    }

    public void selectCountryCode(String data) {
        // Passes country selection data to the page.
        JsFunction listener = jsFunctionMap.get("LISTENER_SELECT_COUNTRY");
        if (listener != null) {
            listener.call(data);
        }
    }

    public String formatEmotionContent(String id, String expressKey) {
        // Produces `{id, emotion_key, emotion}`, where `emotion` is the image file name, or "" for
        // an unknown key.
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("emotion_key", expressKey);
        object.put("emotion", getExpressPath(expressKey));
        return object.toString();
    }

    private int findExpressIndex(String expressKey) {
        // Linear search; -1 when the key is absent, which the lookups below turn into "".
        for (int i = 0; i < ExpressionConstants.EXPRESSION_KEYS.length; i++) {
            if (expressKey.equals(ExpressionConstants.EXPRESSION_KEYS[i])) {
                return i;
            }
        }
        return -1;
    }

    public String formatInputContent(String id, String iuput) {
        // Splits input into text and face segments. If `[x]` is a known key, `hi[x]!` becomes text
        // "hi", a face with its file and id, then text "!". An unknown bracket stays text. A
        // second `[` before `]` stays in the key, so `[a[x]` is not matched. An unclosed `[` is
        // appended as text, and empty input gives an empty array.
        JSONArray array = new JSONArray();
        StringBuilder str = new StringBuilder();
        StringBuilder emotion = new StringBuilder();
        boolean flag = false;
        char[] inputChars = iuput.toCharArray();
        for (int i = 0; i < inputChars.length; i++) {
            char inputChar = inputChars[i];
            if (inputChar == '[') {
                // 表示开始检查表情
                flag = true;
                emotion.append(inputChar);
            } else if (inputChar == ']') {
                // 检查表情完毕
                emotion.append(inputChar);
                String emotionString = getExpressPath(emotion.toString());
                if (TextUtils.isEmpty(emotionString)) {
                    // 说明不是表情
                    str.append(emotion);
                } else {
                    // 是表情，先将之前的文字部分放入array中，并清空str
                    if (str.length() > 0) {
                        JSONObject strObject = new JSONObject();
                        strObject.put("type", "text");
                        strObject.put("content", str.toString());
                        array.add(strObject);
                        str.delete(0, str.length());
                    }
                    // 表情结果放入array中
                    JSONObject emotionObject = new JSONObject();
                    emotionObject.put("type", "face");
                    emotionObject.put("content", emotionString);
                    emotionObject.put("emotionId", getExpressId(emotion.toString()));
                    array.add(emotionObject);
                }
                emotion.delete(0, emotion.length());
                flag = false;
            } else if (flag) {
                // 正在检查表情
                emotion.append(inputChar);
            } else {
                // 普通字符
                str.append(inputChar);
            }
            // 不能做else if 判断，因为最后的字符可能是']'，导致最后一个表情丢失
            if (i == inputChars.length - 1) {
                // The tail is flushed inside the loop on the last character, so trailing text or
                // an unclosed bracket is still emitted.
                if (emotion.length() > 0) {
                    str.append(emotion);
                }
                if (str.length() > 0) {
                    JSONObject strObject = new JSONObject();
                    strObject.put("type", "text");
                    strObject.put("content", str.toString());
                    array.add(strObject);
                }
            }
        }
        JSONObject resultObject = new JSONObject();
        resultObject.put("id", id);
        resultObject.put("input", array);
        return resultObject.toString();
    }

    private String getExpressId(String expressKey) {
        try {
            // An index of -1 throws out of bounds, which is caught, so an unknown key gives "".
            int index = findExpressIndex(expressKey);
            return ExpressionConstants.EXPRESSION_IDS[index];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getExpressPath(String expressKey) {
        // A resource name looks like `package:type/entry`, so the part after "/" plus ".png" is
        // the file name. An unknown key fails and returns "", which `formatInputContent` treats as
        // plain text.
        try {
            int index = findExpressIndex(expressKey);
            String path = HiApplication.context.getResources()
                    .getResourceName(ExpressionConstants.EXPRESSION_RES_IDS[index]);
            return path.split("/")[1] + ".png";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void sendInputContent(String id, String iuput) {
        // The formatted JSON is sent as a one-element list.
        String result = formatInputContent(id, iuput);
        JsFunction listener = jsFunctionMap.get("LISTENER_INPUT_METHOD");
        if (listener != null) {
            List<String> params = new ArrayList<>();
            params.add(result);
            listener.call(params);
        }
    }

    public void sendInputEmotion(String id, String emotion) {
        // Same as `sendInputContent`, but with the emotion JSON.
        String result = formatEmotionContent(id, emotion);
        JsFunction listener = jsFunctionMap.get("LISTENER_INPUT_METHOD");
        if (listener != null) {
            List<String> params = new ArrayList<>();
            params.add(result);
            listener.call(params);
        }
    }

    @Override
    public void showInputBar(String param, ArrayList<String> photos, boolean hasTakePic, int maxCount,
            String templateUrl, int photosMax, String tone, List<String> emotionIds, int lengthMax,
            boolean hasAudio, int width, String backgroundColor) {
        // On each layout pass, reports the panel top: the web container height while the panel is
        // visible, -1 otherwise. The listener is added before the bar is shown and the stub is
        // attached, so the first change is caught.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                HiWebInputView inputView = hiWebInputViewStub.getInputView();
                if (inputView == null) {
                    return;
                }
                int y = -1;
                if (inputView.getRootPanel().getVisibility() == View.VISIBLE) {
                    y = webView.getHeight();
                }
                onGlobalChange(inputView.getInputId(), y);
            }
        });
        hiWebInputViewStub.setInputListener(this);
        hiWebInputViewStub.showInputBar(this, param, photos, hasTakePic, maxCount, templateUrl, photosMax, tone,
                emotionIds, lengthMax, hasAudio, width, backgroundColor);
        hiWebInputViewStub.attach(webView);
    }

    public void onGlobalChange(String param, int y) {
        // The page receives `{id, top_y}` as a JSON string.
        JSONObject object = new JSONObject();
        object.put("id", param);
        object.put("top_y", y);
        JsFunction listener = jsFunctionMap.get("LISTENER_INPUT_HEIGHT_CHANGE");
        if (listener != null) {
            listener.call(object.toJSONString());
        }
    }

    public void loadJS(String js) {
        // Only logs the script; nothing runs.
        LogUtil.d(TAG, "WebApp::loadJS js: " + js);
    }

    public void loadURL(String url) {
        // `currentUrl` is recorded before the checks, so a later cookie refresh uses it even if
        // this load is skipped. Loading needs a URL, a controller and a successful cookie set. The
        // app key is appended, the host is mapped and the proxy applied before loading with signed
        // headers.
        LogUtil.d(TAG, "WebApp::loadURL--->" + url);
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.loadURL, "[START]load URL");
        this.currentUrl = url;
        if (!TextUtils.isEmpty(url) && mController != null && setCookie(url)) {
            String targetUrl = url;
            if (!TextUtils.isEmpty(hiAppKey)) {
                targetUrl = WebAppUtils.appendAppKey(this, url);
            }
            String mappedUrl = HostReplacement.getInstance().getUrl(targetUrl);
            ProxyManager.getInstance().checkAndApplyProxy(this, mappedUrl, true);
            mController.loadUrl(mappedUrl, getHeader(mappedUrl));
        }
    }

    private Map<String, String> getHeader(String url) {
        // Builds the signed headers for the final URL, then may add `hicode`.
        Map<String, String> headers = HiSignUtil.buildSignHeaders(url, true);
        addHiCode2Header(headers);
        return headers;
    }

    /**
     * 首页请求时在请求头中附带hicode
     */
    private void addHiCode2Header(Map<String, String> headers) {
        // Only index pages of numeric apps send it. The source is `key#account#serverSeconds`,
        // with the server time in ms divided by 1000. It is encrypted, Base64 encoded without line
        // wraps and hex-expanded, then sent as `android.<account>.<hex>`. A missing user or empty
        // account adds nothing, and errors are logged.
        if (StringUtil2.isNumeric(hiAppKey) && isIndexPage) {
            UserInfo2 mine = AccountUtil.getInstance().getCurrentUser();
            if (mine == null) {
                LogUtil.e(TAG, "getAuthHiCode null user");
                return;
            }
            String account = mine.getAccountName();
            if (!TextUtils.isEmpty(account)) {
                try {
                    String source = hiAppKey + "#" + account + "#"
                            + ServerTimeManager.getInstance().getServerTime() / 1000L;
                    headers.put("hicode", "android." + account + "."
                            + toHexString(Base64.encodeToString(DataEncryptor.encrypt(source), Base64.NO_WRAP)));
                } catch (Exception e) {
                    LogUtil.e(TAG, "", e);
                }
            }
        }
    }

    private String toHexString(String text) {
        // Writes each character's code in hex without padding, so "Ab" becomes "4162". Every
        // Base64 character is at least 0x2B, so each one gives exactly two digits.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(Integer.toHexString(text.charAt(i)));
        }
        return builder.toString();
    }

    @Override
    public void jsPrepareWebShare(String title, String content, String imageUrl, String linkUrl) {
        // Only stores the message for a later share. A missing title becomes the generic
        // share-link text, and other missing fields become "".
        prepareShareMessage = new ShareMessage();
        prepareShareMessage.setSourceName("android");
        prepareShareMessage.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.share_link) : title);
        prepareShareMessage.setDigest(content == null ? "" : content);
        prepareShareMessage.setThumbUrl(TextUtils.isEmpty(imageUrl) ? "" : imageUrl);
        prepareShareMessage.setLinkUrl(TextUtils.isEmpty(linkUrl) ? "" : linkUrl);
        prepareShareMessage.setContentType(ContentType.WEB);
        if (publicAccountId != -1L) {
            prepareShareMessage.setPubId("" + publicAccountId);
        }
    }

    @Override
    public void jsSendWebShare(String title, String content, String imageUrl, String linkUrl) {
        // Shares at once. A missing thumbnail or link becomes the text "null". The app id is
        // attached only when the key is all digits and matches the active app's agent id.
        ShareMessage shareMsg = new ShareMessage();
        shareMsg.setSourceName("android");
        shareMsg.setTitle(TextUtils.isEmpty(title) ? getResources().getString(R.string.share_link) : title);
        shareMsg.setDigest(content == null ? "" : content);
        shareMsg.setThumbUrl(TextUtils.isEmpty(imageUrl) ? "null" : imageUrl);
        shareMsg.setLinkUrl(TextUtils.isEmpty(linkUrl) ? "null" : linkUrl);
        shareMsg.setContentType(ContentType.WEB);
        if (publicAccountId != -1L) {
            shareMsg.setPubId("" + publicAccountId);
        }
        if (!TextUtils.isEmpty(hiAppKey) && TextUtils.isDigitsOnly(hiAppKey)) {
            long appAgentId = Long.parseLong(hiAppKey);
            EappEntity currentApp = PersonalActiveCenterLogic.getInstance().getEappEntity();
            if (currentApp != null && currentApp.getAgentId() == appAgentId) {
                LogUtil.D(TAG, "set appagetid to sharemsg->" + hiAppKey);
                shareMsg.setAppId(hiAppKey);
            }
        }
        SelectCallbackManager.getInstance().shareWebMessage(this, shareMsg, shareSuccessHandler, null, false);
    }

    @Override
    public int getRelateMsgs() {
        // Returns -1 when there are no topic parameters. Otherwise it returns 0 after passing them
        // to the page listener.
        if (createTopicParams == null) {
            return -1;
        }
        JsFunction listener = jsFunctionMap.get("LISTENER_GETRELATEMSGS");
        if (listener != null) {
            listener.call(createTopicParams);
        }
        return 0;
    }

    @Override
    public int execSql(final String sql, final String callbackId) {
        // The callback name is suffixed with the page's id, for example
        // `LISTENER_EXECSQL_CALLBACK7`. Success sends `{rowId, success}` with both narrowed to
        // int, and failure sends -1 for both. The return value comes from the data manager.
        return WebAppDataManager.getInstance()
                .execSql(hiAppKey, sql, new WebAppDataManager.SqliteCallbackEx() {

                    @Override
                    public void onSuccess(long rowid, long affected) {
                        Map<String, Integer> mapResult = new HashMap<>();
                        mapResult.put("rowId", (int) rowid);
                        mapResult.put("success", (int) affected);
                        CallJsFunctionEvent.callFunction("LISTENER_EXECSQL_CALLBACK" + callbackId, mapResult);
                    }

                    @Override
                    public void onFailed() {
                        Map<String, Integer> mapResult = new HashMap<>();
                        mapResult.put("rowId", -1);
                        mapResult.put("success", -1);
                        CallJsFunctionEvent.callFunction("LISTENER_EXECSQL_CALLBACK" + callbackId, mapResult);
                    }
                });
    }

    @Override
    public int multipleExec(final String sql, final String callbackId) {
        // Same reply format as `execSql`, but runs several statements in one call.
        return WebAppDataManager.getInstance()
                .multipleExec(hiAppKey, sql, new WebAppDataManager.SqliteCallbackEx() {

                    @Override
                    public void onSuccess(long rowid, long affected) {
                        Map<String, Integer> mapResult = new HashMap<>();
                        mapResult.put("rowId", (int) rowid);
                        mapResult.put("success", (int) affected);
                        CallJsFunctionEvent.callFunction("LISTENER_EXECSQL_CALLBACK" + callbackId, mapResult);
                    }

                    @Override
                    public void onFailed() {
                        Map<String, Integer> mapResult = new HashMap<>();
                        mapResult.put("rowId", -1);
                        mapResult.put("success", -1);
                        CallJsFunctionEvent.callFunction("LISTENER_EXECSQL_CALLBACK" + callbackId, mapResult);
                    }
                });
    }

    @Override
    public int initWebDb(String sql, final String callbackId) {
        // Needs a logged-in user, whose imid keys the database along with the app key; it returns
        // -1 without one.
        UserInfo2 mine = AccountUtil.getInstance().getCurrentUser();
        if (mine == null) {
            LogUtil.e(TAG, "initWebDb: null user");
            return -1;
        }
        return WebAppDataManager.getInstance()
                .initWebDb(mine.imid, hiAppKey, sql, new WebAppDataManager.SqliteCallbackEx() {

                    @Override
                    public void onSuccess(long rowid, long affected) {
                        Map<String, Integer> mapResult = new HashMap<>();
                        mapResult.put("rowId", (int) rowid);
                        mapResult.put("success", (int) affected);
                        CallJsFunctionEvent.callFunction("LISTENER_EXECSQL_CALLBACK" + callbackId, mapResult);
                    }

                    @Override
                    public void onFailed() {
                        Map<String, Integer> mapResult = new HashMap<>();
                        mapResult.put("rowId", -1);
                        mapResult.put("success", -1);
                        CallJsFunctionEvent.callFunction("LISTENER_EXECSQL_CALLBACK" + callbackId, mapResult);
                    }
                });
    }

    @Override
    public void addTask(TaskJsonEntityFastJson entity) {
        // Adding and updating both go through `saveTask`, so the presenter decides between insert
        // and replace.
        if (null != hiAppPresenter) {
            hiAppPresenter.saveTask(this, hiAppKey, entity);
        }
    }

    @Override
    public void updateTask(TaskJsonEntityFastJson entity) {
        if (null != hiAppPresenter) {
            hiAppPresenter.saveTask(this, hiAppKey, entity);
        }
    }

    @Override
    public void removeTask(String taskID) {
        // Removes the task stored under this app key.
        if (null != hiAppPresenter) {
            hiAppPresenter.removeTask(this, hiAppKey, taskID);
        }
    }

    @Override
    public String decrptText(String msg) {
        // Returns "" when there is no presenter.
        if (hiAppPresenter != null) {
            return hiAppPresenter.decryptText(msg);
        }
        return "";
    }

    private void setVisibilityChangeResult(boolean visibility) {
        // Sends `{visibility: "visible"|"hidden"}` to the page on resume and pause.
        JsFunction listener = jsFunctionMap.get("LISTENER_VISIBILITY_CHANGE");
        if (listener != null) {
            WritableJBMap map = new WritableJBMap.Create();
            map.putString("visibility", visibility ? "visible" : "hidden");
            listener.call(map);
        }
    }

    @Override
    public void startShakeListener() {
        // Creates the detector only once; later calls keep the existing one.
        if (shakeListener == null) {
            shakeListener = new ShakeDetector(this);
            shakeListener.setOnShakeListener(onShakeListener);
        }
    }

    @Override
    public void stopShakeListener() {
        // Called from `onDestroy` as well.
        if (shakeListener != null) {
            shakeListener.stop();
        }
    }

    private final ShakeDetector.OnShakeListener onShakeListener = new ShakeDetector.OnShakeListener() {

        @Override
        public void onShake() {
            // Accepts a shake only after more than 3000 ms. Shakes at 1000 and 3500 ms differ by
            // 2500, so the second is ignored; only accepted shakes move `lastShakeTime`.
            long currTime = System.currentTimeMillis();
            long pastTime = currTime - lastShakeTime;
            if (pastTime > 3 * 1000) {
                JsFunction listener = jsFunctionMap.get("LISTENER_SHAKE_CALLBACK");
                if (listener != null) {
                    listener.call(null);
                }
                lastShakeTime = currTime;
            }
        }
    };

    @Override
    public void verifyBeepCode(BeepEntity beepEntity) {
        // Passes this activity along with the code to the beep verification.
        BeepLogic.getInstance().verifyCode(beepEntity, this);
    }

    public void setSetPublic(boolean setPublic) {
        // Setting it back to false lets the next menu build add the account entry again.
        this.setPublic = setPublic;
    }

    private void showDefaultMenu() {
        // Builds the default share menu and shows it as a list button. The dialog's index is
        // turned into a type through `typeSIA`. Type 1 refreshes, 2 copies the current URL, 3
        // opens it in another app and 4 opens the account. Other types (0, 5, 6, 7, 8) share
        // through `menuShare`.
        if (null != menuView) {
            menuView.setVisibility(View.VISIBLE);
        }
        if (getIntent() != null) {
            String share = getIntent().getStringExtra(COMMON_WEBVIEW_INTENT_SHARE);
            if (share != null && share.length() > 0) {
                shareMessage = ShareMessage.parse(share);
            }
        }
        final List<MenuItemFastJson> items = new ArrayList<>();
        final SparseIntArray typeSIA = new SparseIntArray();
        createMenu(items, typeSIA);
        if (items.size() > 0) {
            setListMenu(null, items, new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    final String[] names = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        names[i] = items.get(i).getName();
                    }
                    DialogManager.getInstance().showItemsDialog(getActivity(), null, names, true,
                            new CustomDialog.CustomDialogDismiss() {

                                @Override
                                public void onDissmiss(Dialog dialog, int which) {
                                    int type = typeSIA.get(which);
                                    String url = mController != null ? mController.getCurrentUrl() : hiAppUrl;
                                    switch (type) {
                                        case 1:
                                            if (mController != null) {
                                                mController.refresh();
                                            }
                                            break;
                                        case 2:
                                            ClipboardManager clipboard =
                                                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            if (clipboard != null) {
                                                clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
                                            }
                                            break;
                                        case 3:
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            break;
                                        case 4:
                                            gotoPublicAccountDetail(publicAccountId);
                                            break;
                                        default:
                                            menuShare(type, "", "");
                                            break;
                                    }
                                }
                            });
                }
            });
        }
        refreshTitleWhenMenuChanged();
    }

    public void createMenu(List<MenuItemFastJson> items, SparseIntArray typeSIA) {
        // Fills entries and maps each dialog position to an action type. With no extra permissions
        // the positions 0 to 4 map to forward (0), note (8), refresh (1), copy (2) and browser
        // (3). Optional entries push later ones down. The account entry goes one past the
        // browser's position with type 4.
        String[] menuStrs = HiApplication.context.getResources().getStringArray(R.array.share_menu_strs);
        int type = 0;
        MenuItemFastJson forwardTo = new MenuItemFastJson();
        forwardTo.setName(menuStrs[0]);
        forwardTo.setIconId(R.drawable.share_menu);
        items.add(forwardTo);
        typeSIA.put(type++, 0);
        if (SdUrlManager.getInstance().checkAgentPermission(SdUrlManager.getInstance().getCcurl())) {
            MenuItemFastJson shareMoment = new MenuItemFastJson();
            shareMoment.setName(HiApplication.context.getString(R.string.colleague_circle));
            shareMoment.setIconId(R.drawable.moments);
            items.add(shareMoment);
            // 分享至同事圈
            typeSIA.put(type++, 5);
        }
        MenuItemFastJson add2Note = new MenuItemFastJson();
        add2Note.setName(HiApplication.context.getString(R.string.add_notes));
        add2Note.setIconId(R.drawable.add_2_note_web);
        items.add(add2Note);
        typeSIA.put(type++, 8);
        String currentUrl;
        if (mController != null) {
            currentUrl = mController.getCurrentUrl();
        } else {
            currentUrl = hiAppUrl;
        }
        if (ShareManager.canShareToWeixin(currentUrl)) {
            MenuItemFastJson add2Wx = new MenuItemFastJson();
            add2Wx.setName(HiApplication.context.getString(R.string.share_to_wx_contact));
            add2Wx.setIconId(R.drawable.ic_share_wx);
            items.add(add2Wx);
            typeSIA.put(type++, 6);
            MenuItemFastJson add2WxCircle = new MenuItemFastJson();
            add2WxCircle.setName(HiApplication.context.getString(R.string.share_to_wx_circle));
            add2WxCircle.setIconId(R.drawable.ic_share_wx_circle);
            items.add(add2WxCircle);
            typeSIA.put(type++, 7);
        }
        MenuItemFastJson refresh = new MenuItemFastJson();
        refresh.setName(menuStrs[1]);
        refresh.setIconId(R.drawable.refresh_menu);
        items.add(refresh);
        typeSIA.put(type++, 1);
        MenuItemFastJson copyLink = new MenuItemFastJson();
        copyLink.setName(menuStrs[2]);
        copyLink.setIconId(R.drawable.copy_menu);
        items.add(copyLink);
        typeSIA.put(type++, 2);
        MenuItemFastJson openByBrowser = new MenuItemFastJson();
        openByBrowser.setName(menuStrs[3]);
        openByBrowser.setIconId(R.drawable.browser_menu);
        items.add(openByBrowser);
        typeSIA.put(type, 3);
        if ((publicAccountId != -1L) && !setPublic) {
            setPublic = true;
            MenuItemFastJson viewAccount = new MenuItemFastJson();
            viewAccount.setName(menuStrs[4]);
            viewAccount.setIconId(R.drawable.view_menu);
            items.add(viewAccount);
            typeSIA.put(type + 1, 4);
        }
    }

    public void menuShare(int index, String chooseContactEventNum, String chooseGroupEventName) {
        // The type picks the share target; the two event names are passed in as empty strings from
        // the default menu.
        ShareHelper.getInstance().share(this, shareMessage, publicAccountId,
                getResources().getString(R.string.share_link), shareSuccessHandler, currentTiltle,
                chooseContactEventNum, chooseGroupEventName, index);
    }

    private boolean setCookie(String url) {
        // Returns whether cookies were set; `loadURL` skips the load when they were not.
        return CookieLogic.getInstance().setCookieWeb(getActivity(), url);
    }

    @Subscribe
    public void onBackHiAppEvent(BackHiAppEvent backHiAppEvent) {
        // Shows the close button once back navigation has happened, then re-centers a visible text
        // title after the next layout, since the left side is now wider.
        if (backHiAppEvent == null || mCloseView == null || isFinishing()) {
            return;
        }
        mCloseView.setVisibility(View.VISIBLE);
        isRefreshView = false;
        mCloseView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // 防重
                        if (isRefreshView) {
                            return;
                        }
                        isRefreshView = true;
                        if (mTitleTextView != null && mTitleTextView.getVisibility() == View.VISIBLE) {
                            setTextTitleSync(mTitleTextView.getText().toString());
                        }
                    }
                });
    }

    @Subscribe
    public void onCallJsFunctionEvent(CallJsFunctionEvent event) {
        // Generic bus route: static `CallJsFunctionEvent.callFunction` calls in this class reach
        // the page callback with the same key here.
        if (event != null) {
            JsFunction listener = jsFunctionMap.get(event.getKey());
            if (listener != null) {
                listener.call(event.getResult());
            }
        }
    }

    @Subscribe
    public void onCloseAllHiAppEvent(CloseAllHiAppEvent event) {
        // Every instance receiving the event calls `closeActivitysBeforeHiAppActivity`.
        if (event != null) {
            closeActivitysBeforeHiAppActivity();
        }
    }

    @Subscribe
    public void onCloseHiAppEvent(CloseHiAppEvent event) {
        if (event != null) {
            // Only beep pages react. They mark close-on-success, and if verification already
            // succeeded they return OK, reset the state, report success, tell the page 1 and
            // finish.
            LogUtil.D(TAG, "--onCloseHiAppEvent--" + BeepLogic.getInstance().isVerifying()
                    + "|url:" + hiAppUrl);
            if (!TextUtils.isEmpty(hiAppUrl) && hiAppUrl.startsWith(Constant.BEEP_URL)) {
                BeepLogic.getInstance().setCloseOnSuccess(true);
                LogUtil.E(TAG, "--onCloseHiAppEvent--" + BeepLogic.getInstance().getStatus());
                if (BeepLogic.getInstance().getStatus() == BeepStatus.SUCCESS) {
                    setResult(Activity.RESULT_OK);
                    BeepLogic.getInstance().resetVerifyState();
                    BeepLogic.getInstance().onVerifySuccess(HiAppActivity.this);
                    BeepLogic.getInstance().callJsListener("LISTENER_BEEP_GESTURE", 1);
                    finish();
                }
            }
        }
    }

    @Subscribe
    public void onCorpJoinEvent(CorpJoinEvent corpJoinEvent) {
        // Closes the page that started a corp join by scanning.
        if (corpJoinEvent != null && currentUrl != null && currentUrl.contains("ee/scan.html?joinECorpId=")) {
            finish();
        }
    }

    void setSendMsgCompleteCallBack(GroupAppMsgEntity msg, int code, String error) {
        // Sends `{taskID, data, code, error}` for a queued message to the page's completion
        // callback.
        JsFunction listener = jsFunctionMap.get("ROUTE_APP_MSG_COMPLETE_CALLBACK");
        Map<String, Object> map = new HashMap<>();
        map.put("taskID", msg.getTaskId());
        map.put("data", msg.getExtraInfo());
        map.put("code", code);
        map.put("error", error);
        if (listener != null) {
            listener.call(map);
        }
    }

    @Subscribe
    public void onAppFileDoneEvent(AppFileDoneEvent event) {
        // For each message waiting on this file: code 4 reports 401, 3 reports 203 and 2 reports
        // 201, each skipping the database update. Otherwise the file id plus "," is appended to
        // the done list. If dependencies are `a,b,`, finishing a gives `a,` and finishing b gives
        // `a,b,`, which matches, so the message is routed with status 2 and its sequence number
        // recorded.
        LogUtil.d(TAG, "文件上传完成，更新关联文本消息: " + event.code);
        String fileTaskID = event.fileTaskID;
        try {
            List<GroupAppMsgEntity> listMsg = GroupAppMsgDao.getInstance().queryByDependency(fileTaskID);
            if (null == listMsg || listMsg.size() <= 0) {
                LogUtil.d(TAG, "没有关联的msg数据");
                return;
            }
            LogUtil.d(TAG, "有关联的msg数据: " + listMsg.size());
            for (GroupAppMsgEntity gMsg : listMsg) {
                if (event.code == 4) {
                    setSendMsgCompleteCallBack(gMsg, 401, "发送失败");
                    continue;
                }
                if (event.code == 3) {
                    setSendMsgCompleteCallBack(gMsg, 203, "发送取消");
                    continue;
                }
                if (event.code == 2) {
                    setSendMsgCompleteCallBack(gMsg, 201, "发送中");
                    continue;
                }
                String depends = gMsg.getDoneDependencies();
                String newDepends = depends + fileTaskID + ",";
                gMsg.setDoneDependencies(newDepends);
                LogUtil.d(TAG, "加入已完成依赖列表: " + gMsg.toString());
                if (gMsg.getDependencies().equals(newDepends)) {
                    LogUtil.d(TAG, "依赖列表等于已完成依赖列表，发送消息");
                    gMsg.setStatus(2);
                    int seq = GroupAppManager.getInstance().routeAppMessage(gMsg.getAgentId(), gMsg.getData(),
                            new AppMsgRouteCallback(this));
                    synchronized (sendMsgList) {
                        sendMsgList.put(seq, gMsg);
                    }
                }
                if (GroupAppMsgDao.getInstance().updateEntityByKey(gMsg, gMsg.getTaskId())) {
                    LogUtil.d(TAG, "更新数据库完成: " + gMsg.toString());
                    continue;
                }
                LogUtil.d(TAG, "更新数据库失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void AppRouteResponseEvent(AppRouteResponseEvent event) {
        LogUtil.I(TAG, "hashcode: " + this.hashCode() + " AppRouteResponseEvent:: routeResponseListener->"
                + routeResponseListener + " : " + event.seq);
        // Ignores sequence numbers this activity did not record. A stored entity gets status 1 and
        // the reply data, and the page is told code 200. A null entry means a direct route, whose
        // reply goes to `routeResponseListener`. Either way the entry is removed.
        if (sendMsgList.indexOfKey(event.seq) >= 0) {
            LogUtil.I(TAG, "有seq");
            GroupAppMsgEntity gMsg = sendMsgList.get(event.seq);
            if (gMsg != null) {
                gMsg.setStatus(1);
                gMsg.setExtraInfo(event.data);
                LogUtil.d(TAG, "收到消息回包，更新表数据发送状态: " + gMsg.toString());
                this.setSendMsgCompleteCallBack(gMsg, 200, "");
            } else if (routeResponseListener != null) {
                routeResponseListener.onSuccess(event.data);
            }
            synchronized (sendMsgList) {
                sendMsgList.remove(event.seq);
            }
        }
    }

    @Subscribe
    public void onAppMsgPushEvent(AppMsgPushEvent event) {
        // Empty pushes are dropped. A push for this app goes to the page as JSON and is
        // acknowledged; any other push is saved and shown as a notification. A non-numeric key
        // throws and is only logged.
        if (TextUtils.isEmpty(event.appPushMsg.mData)) {
            return;
        }
        LogUtil.I(TAG, "APP_MSG::onAppMsgPushEvent:: event.appPushMsg->" + event.appPushMsg);
        LogUtil.I(TAG, "APP_MSG::onAppMsgPushEvent:: hiAppKey->" + hiAppKey);
        try {
            if (event.appPushMsg.appId == Long.valueOf(hiAppKey).longValue()) {
                LogUtil.I(TAG, "APP_MSG::onAppMsgPushEvent:: 相同");
                final JsFunction listener = jsFunctionMap.get("LISTENER_PUSH_APP_MSG");
                if (listener != null) {
                    org.json.JSONObject res = new org.json.JSONObject();
                    res.put("appReadCtrl", event.appPushMsg.readCtrl);
                    res.put("groupId", event.appPushMsg.gid);
                    res.put("unreadCount", event.unreadCount);
                    res.put("data", event.appPushMsg.mData);
                    if (event.appPushMsg.provider != null) {
                        res.put("containerAgentId", event.appPushMsg.provider.appId);
                    }
                    LogUtil.d(TAG, "pushAppMsg: " + res.toString());
                    listener.call(res.toString());
                }
                GroupAppManager.getInstance().ackAppPushMsg(event.appPushMsg);
            } else {
                LogUtil.I(TAG, "APP_MSG::onAppMsgPushEvent:: 不相同");
                GroupAppManager.getInstance().saveAppPushMsg(event.appPushMsg);
                GroupAppManager.getInstance().showNotification(getActivity(), event);
            }
        } catch (Exception e) {
            LogUtil.E(TAG, "APP_MSG::onAppMsgPushEvent:: e->" + e.getMessage());
        }
    }

    @Subscribe
    public void onWebErrorEvent(WebErrorEvent event) {
        // Shows the error page when the failed URL equals the current or start URL, also allowing
        // one trailing character of difference, such as `path/` versus `path`. A null event shows
        // it without any check, which `onWebRefreshEvent` relies on.
        if (null != event && null != mController && null != hiAppWebEvent && null != event.getUrl()) {
            String url = event.getUrl();
            if (url.equals(hiAppWebEvent.getCurrentUrl()) || url.equals(hiAppUrl)
                    || url.substring(0, url.length() - 1).equals(hiAppWebEvent.getCurrentUrl())
                    || url.substring(0, url.length() - 1).equals(hiAppUrl)) {
                hiAppWebEvent.onReceivedError(mController.getWebViewContainer().getWebView(), -1, "",
                        TextUtils.isEmpty(hiAppWebEvent.getCurrentUrl()) ? hiAppUrl : hiAppWebEvent.getCurrentUrl());
            }
        } else if (null != mController && null != hiAppWebEvent) {
            hiAppWebEvent.onReceivedError(mController.getWebViewContainer().getWebView(), -1, "",
                    TextUtils.isEmpty(hiAppWebEvent.getCurrentUrl()) ? hiAppUrl : hiAppWebEvent.getCurrentUrl());
        }
    }

    @Subscribe
    public void onWebFocusRefresh(WebFocusRefreshEvent event) {
        // Reloads the start URL, not the page currently shown.
        LogUtil.E(TAG, "onWebFocusRefresh-->" + hiAppUrl);
        loadURL(hiAppUrl);
    }

    /**
     * 授信完成后刷新页面；未授信时只重试一次，否则显示错误页
     */
    @Subscribe
    public void onWebRefreshEvent(WebRefreshEvent event) {
        // Only whitelisted pages react. An authorized event refreshes. An unauthorized one
        // refreshes only the first time (`retryTime` 1); later ones, or a missing controller, show
        // the error page.
        if ((null != event) && WhiteListManager.getInstance().isInWhiteList(hiAppUrl)) {
            if (!event.isAuthed()) {
                ++retryTime;
            }
            if (null != mController) {
                if (event.isAuthed() || (!event.isAuthed() && 1 == retryTime)) {
                    mController.refresh();
                    return;
                }
            }
            onWebErrorEvent(null);
        }
    }

    @Override
    public boolean naviBarBgColor(String color) {
        // Accepts any format `Color.parseColor` accepts, such as `#RRGGBB`. An invalid color
        // returns false without changing the bar.
        if ((null != titleLayout) && !TextUtils.isEmpty(color)) {
            try {
                titleLayout.setBackgroundColor(Color.parseColor(color));
                return true;
            } catch (IllegalArgumentException e) {
                LogUtil.E(TAG, "naviBarBgColor", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public void uploadFileToHiServer(final String filePath, final String callbackId) {
        // Needs a numeric key and a network connection. Each error reply carries code 400 and goes
        // to a callback keyed by the file path, while the upload itself is tracked under
        // `callbackId`.
        if (!StringUtil2.isNull(hiAppKey) && StringUtil2.isNumeric(hiAppKey)) {
            if (!NetworkUtil.isNetworkAvailable()) {
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("taskID", "");
                hashMap.put("fileID", "");
                hashMap.put("code", 400);
                hashMap.put("error", "当前没有网络连接");
                CallJsFunctionEvent.callFunction("UPLOAD_FILE_COMPLETION_CALLBACK" + filePath, hashMap);
                return;
            }
            FShareLogic.getInstance().startUploadTransaction(callbackId, filePath, Long.valueOf(hiAppKey).longValue(), true);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("taskID", "");
        map.put("fileID", "");
        map.put("code", 400);
        map.put("error", "agentid异常");
        CallJsFunctionEvent.callFunction("UPLOAD_FILE_COMPLETION_CALLBACK" + filePath, map);
    }
}
