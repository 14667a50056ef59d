/*
 * Wraps HiAppActivity so that its fields, views, event handlers and thread handling are filled in
 * around the parent's own logic, using the AndroidAnnotations runtime and Otto. onCreate swaps in
 * this instance's view-change notifier, copies intent extras into inherited fields, runs the
 * parent onCreate, restores the previous notifier and then inflates activity_hi_app. Each
 * setContentView variant fires onViewChanged, which binds the view fields by id and then calls
 * init(). Methods that touch the UI are handed to the main thread through UiThreadExecutor, while
 * checkUpdate and parseUrl run on BackgroundExecutor. The nested builder writes the same extra
 * keys that injectExtras_ reads back.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.bean.event.RefreshCookieEvent;
import com.baidu.hi.beep.event.EmailRefreshEvent;
import com.baidu.hi.eapp.event.BackHiAppEvent;
import com.baidu.hi.eapp.event.CallJsFunctionEvent;
import com.baidu.hi.eapp.event.CloseAllHiAppEvent;
import com.baidu.hi.eapp.event.CloseHiAppEvent;
import com.baidu.hi.eapp.event.CorpJoinEvent;
import com.baidu.hi.eapp.event.PicJsUploadEvent;
import com.baidu.hi.eapp.event.PicJsUploadResultEvent;
import com.baidu.hi.eapp.event.PicJsUploadStatusChangeEvent;
import com.baidu.hi.group.otto.AppFileDoneEvent;
import com.baidu.hi.group.otto.AppMsgPushEvent;
import com.baidu.hi.group.otto.AppRouteResponseEvent;
import com.baidu.hi.proxy.event.WebErrorEvent;
import com.baidu.hi.proxy.event.WebFocusRefreshEvent;
import com.baidu.hi.proxy.event.WebRefreshEvent;
import com.baidu.hi.webapp.core.DialogItemFastJson;
import com.baidu.hi.webapp.core.webview.presenters.HiAppPageMsgEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class HiAppActivity_
extends HiAppActivity
implements HasViews, OnViewChangedListener
{

    /**
     * These key strings are shared by the builder setters and injectExtras_, so a value changed
     * here alters both sides at once; any caller that puts an extra by the literal string instead
     * of the constant would silently stop matching.
     */
    public static final String SHOW_MENU_EXTRA = "show_menu";
    public static final String HTTP_HEAD_EXTRA = "hi_http_head";
    public static final String IS_INDEX_PAGE_EXTRA = "is_index";
    public static final String ROOT_PATH_EXTRA = "root_path";
    public static final String IS_NOT_SUPPORT_SWIPE_BACK_EXTRA = "no_swipeback";
    public static final String CREATE_TOPIC_PARAMS_EXTRA = "createTopicParams";
    public static final String HI_APP_KEY_EXTRA = "hiAppKey";
    public static final String IS_WITHOUT_LOGIN_EXTRA = "is_without_login";
    public static final String HI_APP_TYPE_EXTRA = "type";
    public static final String PUBLIC_ACCOUNT_ID_EXTRA = "common_webview_intent_public_account";
    public static final String IS_ROOT_ACTIVITY_EXTRA = "is_root";
    public static final String HI_APP_TITLE_EXTRA = "title";
    public static final String GROUP_ID_EXTRA = "hiGroupId";
    public static final String SEND_TO_APP_FILE_DATA_EXTRA = "send_to_app_file_data";
    public static final String HI_APP_DATA_EXTRA = "hi_app_data";
    public static final String IS_TITLE_HIDE_EXTRA = "is_title_hide";
    public static final String HI_APP_URL_EXTRA = "hi_app_url";
    /**
     * Per-instance notifier that collects listeners registered while it is the current notifier,
     * and is told about every setContentView call on this activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    @Subscribe
    public void onBackHiAppEvent(BackHiAppEvent event) {
        super.onBackHiAppEvent(event);
    }

    @Override
    @Subscribe
    public void onCloseAllHiAppEvent(CloseAllHiAppEvent event) {
        super.onCloseAllHiAppEvent(event);
    }

    @Override
    @Subscribe
    public void AppRouteResponseEvent(AppRouteResponseEvent event) {
        super.AppRouteResponseEvent(event);
    }

    @Override
    @Subscribe
    public void onRefreshCookieEvent(RefreshCookieEvent event) {
        super.onRefreshCookieEvent(event);
    }

    @Override
    @Subscribe
    public void onCloseHiAppEvent(CloseHiAppEvent event) {
        super.onCloseHiAppEvent(event);
    }

    @Override
    @Subscribe
    public void onCallJsFunctionEvent(CallJsFunctionEvent event) {
        super.onCallJsFunctionEvent(event);
    }

    @Override
    @Subscribe
    public void onEmailRefreshEvent(EmailRefreshEvent event) {
        super.onEmailRefreshEvent(event);
    }

    @Override
    @Subscribe
    public void onWebErrorEvent (WebErrorEvent event) {
        super.onWebErrorEvent(event);
    }

    @Override
    @Subscribe
    public void onCorpJoinEvent(CorpJoinEvent event) {
        super.onCorpJoinEvent(event);
    }

    @Override
    @Subscribe
    public void onPicJsUploadResultEvent(PicJsUploadResultEvent event) {
        super.onPicJsUploadResultEvent(event);
    }

    @Override
    @Subscribe
    public void onPicJsUploadEvent(PicJsUploadEvent event) {
        super.onPicJsUploadEvent(event);
    }

    @Override
    @Subscribe
    public void onWebRefreshEvent(WebRefreshEvent event) {
        super.onWebRefreshEvent(event);
    }

    @Override
    @Subscribe
    public void onWebFocusRefresh(WebFocusRefreshEvent event) {
        super.onWebFocusRefresh(event);
    }

    @Override
    @Subscribe
    public void onPicJsUploadStatusChangeEvent(PicJsUploadStatusChangeEvent event) {
        super.onPicJsUploadStatusChangeEvent(event);
    }

    @Override
    @Subscribe
    public void onHiAppPageMsgEvent(HiAppPageMsgEvent event) {
        super.onHiAppPageMsgEvent(event);
    }

    @Override
    @Subscribe
    public void onAppFileDoneEvent(AppFileDoneEvent event) {
        super.onAppFileDoneEvent(event);
    }

    @Override
    @Subscribe
    public void onAppMsgPushEvent(AppMsgPushEvent event) {
        super.onAppMsgPushEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this instance's notifier is current, registerOnViewChangedListener inside init_
        // attaches this activity to it; the previous notifier is restored afterwards so later
        // registrations elsewhere are not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate so the parent's onCreate already sees
        // hiAppKey, hiAppUrl and the other fields filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields are still unbound while super.onCreate runs; they are assigned only when
        // this call triggers onViewChanged, which then calls init().
        setContentView(R.layout.activity_hi_app);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * A field is overwritten only when its key is present, so a missing key leaves the current
     * value (the field's default on first launch). A null extras bundle changes nothing. Bundle
     * getters return the type default on a type mismatch: a group id stored as an int would read
     * back through getLong as 0.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(HI_APP_KEY_EXTRA)) {
                this.hiAppKey = extras_.getString(HI_APP_KEY_EXTRA);
            }
            if (extras_.containsKey(GROUP_ID_EXTRA)) {
                this.groupId = extras_.getLong(GROUP_ID_EXTRA);
            }
            if (extras_.containsKey(HI_APP_URL_EXTRA)) {
                this.hiAppUrl = extras_.getString(HI_APP_URL_EXTRA);
            }
            if (extras_.containsKey(HI_APP_DATA_EXTRA)) {
                this.hiAppData = extras_.getString(HI_APP_DATA_EXTRA);
            }
            if (extras_.containsKey(IS_ROOT_ACTIVITY_EXTRA)) {
                this.isRootActivity = extras_.getBoolean(IS_ROOT_ACTIVITY_EXTRA);
            }
            if (extras_.containsKey(IS_INDEX_PAGE_EXTRA)) {
                this.isIndexPage = extras_.getBoolean(IS_INDEX_PAGE_EXTRA);
            }
            if (extras_.containsKey(IS_NOT_SUPPORT_SWIPE_BACK_EXTRA)) {
                this.isNotSupportSwipeBack = extras_.getBoolean(IS_NOT_SUPPORT_SWIPE_BACK_EXTRA);
            }
            if (extras_.containsKey(HI_APP_TITLE_EXTRA)) {
                this.hiAppTitle = extras_.getString(HI_APP_TITLE_EXTRA);
            }
            if (extras_.containsKey(HI_APP_TYPE_EXTRA)) {
                this.hiAppType = extras_.getInt(HI_APP_TYPE_EXTRA);
            }
            if (extras_.containsKey(SHOW_MENU_EXTRA)) {
                this.showMenu = extras_.getBoolean(SHOW_MENU_EXTRA);
            }
            if (extras_.containsKey(HTTP_HEAD_EXTRA)) {
                this.httpHead = extras_.getString(HTTP_HEAD_EXTRA);
            }
            if (extras_.containsKey(ROOT_PATH_EXTRA)) {
                this.rootPath = extras_.getString(ROOT_PATH_EXTRA);
            }
            if (extras_.containsKey(IS_TITLE_HIDE_EXTRA)) {
                this.isTitleHide = extras_.getBoolean(IS_TITLE_HIDE_EXTRA);
            }
            if (extras_.containsKey(IS_WITHOUT_LOGIN_EXTRA)) {
                this.isWithoutLogin = extras_.getBoolean(IS_WITHOUT_LOGIN_EXTRA);
            }
            if (extras_.containsKey(CREATE_TOPIC_PARAMS_EXTRA)) {
                this.createTopicParams = extras_.getString(CREATE_TOPIC_PARAMS_EXTRA);
            }
            if (extras_.containsKey(SEND_TO_APP_FILE_DATA_EXTRA)) {
                this.sendToAppFileData = extras_.getString(SEND_TO_APP_FILE_DATA_EXTRA);
            }
            if (extras_.containsKey(PUBLIC_ACCOUNT_ID_EXTRA)) {
                this.publicAccountId = extras_.getLong(PUBLIC_ACCOUNT_ID_EXTRA);
            }
        }
    }

    /**
     * Unchecked cast: a wrong target type surfaces as a ClassCastException at the caller's
     * assignment, not here.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Re-reads extras from the replacement intent; keys absent from it keep their previous values
     * rather than being reset.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies the notifier, so every call re-binds all view fields
     * and runs init() again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Looks up each view by id in the given container; an id missing from the layout leaves that
     * field null. init() runs only after every field is assigned, so it may use any of them.
     * titleView and webView are typed as RelativeLayout here, matching the casts below.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.titleLayout));
        backView = ((ImageView) hasViews.internalFindViewById(R.id.backView));
        titleView = ((RelativeLayout) hasViews.internalFindViewById(R.id.titleView));
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.title_text));
        menuView = ((RelativeLayout) hasViews.internalFindViewById(R.id.menuView));
        mForwardMenuButton = ((Button) hasViews.internalFindViewById(R.id.forward_btn));
        mForwardMoreMenuButton = ((Button) hasViews.internalFindViewById(R.id.forward_more_btn));
        mLoadingProgressView = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_loading_frame));
        mCloseView = ((TextView) hasViews.internalFindViewById(R.id.closeView));
        mLoadingTextView = ((TextView) hasViews.internalFindViewById(R.id.loading_text));
        webView = ((RelativeLayout) hasViews.internalFindViewById(R.id.hiAppView));
        rootView = ((RelativeLayout) hasViews.internalFindViewById(R.id.root));
        init();
    }
    
    /**
     * Entry point for callers: each overload wraps a different origin in a builder, and that
     * origin later decides how startForResult launches the activity.
     */
    public static HiAppActivity_.HiAppActivity_IntentBuilder_ intent(Context context) {
        return new HiAppActivity_.HiAppActivity_IntentBuilder_(context);
    }
    
    public static HiAppActivity_.HiAppActivity_IntentBuilder_ intent(Fragment supportFragment) {
        return new HiAppActivity_.HiAppActivity_IntentBuilder_(supportFragment);
    }

    public static HiAppActivity_.HiAppActivity_IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new HiAppActivity_.HiAppActivity_IntentBuilder_(supportFragment);
    }

    /**
     * The parent's dialog code is queued onto the main thread with no delay, so this method may be
     * called from any thread.
     */
    @Override
    public void clickDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.clickDialog(title, message);
            }

        }
        , 0L);
    }

    @Override
    public void checkUpdate() {
        // The parent's check runs on a background thread and this method returns at once; per
        // Android rules, any view change made by the parent must be posted back to the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                HiAppActivity_.super.checkUpdate();
            }

        }
        );
    }

    @Override
    public void clickChecklboxDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.clickChecklboxDialog(title, message);
            }

        }
        , 0L);
    }

    @Override
    public void parseUrl(final String url) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                HiAppActivity_.super.parseUrl(url);
            }

        }
        );
    }

    @Override
    public void showToast(final String toast, final int duration) {
        // Toast text and duration are passed unchanged to the parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.showToast(toast, duration);
            }

        }
        , 0L);
    }

    @Override
    public void shake() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.shake();
            }

        }
        , 0L);
    }

    @Override
    public void getQrCode() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.getQrCode();
            }

        }
        , 0L);
    }

    @Override
    public void presetNaviTitle(final String title) {
        // Title presetting is moved to the main thread because it updates views bound in
        // onViewChanged.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.presetNaviTitle(title);
            }

        }
        , 0L);
    }

    @Override
    public void presetNaviTitleColor(final int num) {
        // The int is forwarded unchanged; nothing here checks whether it is a valid colour value.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.presetNaviTitleColor(num);
            }

        }
        , 0L);
    }

    @Override
    public void presetNaviBgColor(final int num) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.presetNaviBgColor(num);
            }

        }
        , 0L);
    }

    @Override
    public void presetStatusBarColor(final int num) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.presetStatusBarColor(num);
            }

        }
        , 0L);
    }

    @Override
    public void presetShareMenu(final boolean show) {
        // The visibility flag reaches the parent only when the queued task runs, not at the moment
        // of this call.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.presetShareMenu(show);
            }

        }
        , 0L);
    }

    @Override
    public void presetBackbtnImage(final int visible) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.presetBackbtnImage(visible);
            }

        }
        , 0L);
    }

    @Override
    public void setTextTitle(final String title) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.setTextTitle(title);
            }

        }
        , 0L);
    }

    @Override
    public void showListDialog(final String title, final boolean obverse, final String module, final List<DialogItemFastJson> data) {
        // The list reference, not a copy, is captured, so changes a caller makes to it before the
        // task runs are what the parent sees.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.showListDialog(title, obverse, module, data);
            }

        }
        , 0L);
    }

    @Override
    public void showCheckBoxDialog(final String title, final boolean obverse, final List<DialogItemFastJson> data, final DialogItemFastJson positiveItem, final DialogItemFastJson negativeItem) {
        // All five arguments are captured as finals and handed together to the parent's dialog
        // code on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HiAppActivity_.super.showCheckBoxDialog(title, obverse, data, positiveItem, negativeItem);
            }

        }
        , 0L);
    }

    /**
     * Holds the Intent under construction together with the object it came from (a context, a
     * platform fragment or a support fragment); that origin decides the launch path in
     * startForResult.
     */
    public static class HiAppActivity_IntentBuilder_ {

        private Intent intent_;
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;
        private Context context_;

        public HiAppActivity_IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, HiAppActivity_.class);
        }

        /**
         * The context is the fragment's hosting activity, taken at construction time and used for
         * the Intent's component and for start().
         */
        public HiAppActivity_IntentBuilder_(Fragment fragment) {
            fragment_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, HiAppActivity_.class);
        }

        public HiAppActivity_IntentBuilder_(android.support.v4.app.Fragment fragment) {
            fragmentSupport_ = fragment;
            context_ = fragment.getActivity();
            intent_ = new Intent(context_, HiAppActivity_.class);
        }

        /**
         * Returns the builder's own Intent, not a copy; setter calls made after get() still change
         * the returned object.
         */
        public Intent get() {
            return intent_;
        }

        /**
         * Always launches through the stored context, so even a builder made from a fragment
         * starts without a result code or fragment routing.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Picks the first origin that exists: support fragment, then platform fragment, then an
         * Activity context. Example: a builder made from a non-Activity context with requestCode 5
         * falls to the last branch, starts plainly, and the 5 is dropped, so no result will ever
         * arrive.
         */
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent_, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent_, requestCode);
                } else {
                    if ((context_ instanceof Activity)) {
                        Activity activity = ((Activity) context_);
                        ActivityCompat.startActivityForResult(activity, intent_, requestCode, null);
                    } else {
                        context_.startActivity(intent_);
                    }
                }
            }
        }

        /**
         * Each setter overwrites any earlier value for its key, so the last call wins, and returns
         * this so calls can be chained before get, start or startForResult.
         */
        public HiAppActivity_IntentBuilder_ hiAppKey(String hiAppKey) {
            intent_.putExtra(HI_APP_KEY_EXTRA, hiAppKey);
            return this;
        }

        /**
         * Stored as a long so that injectExtras_ can read it back with getLong; putting the same
         * key as an int would read back as 0.
         */
        public HiAppActivity_IntentBuilder_ groupId(long groupId) {
            intent_.putExtra(GROUP_ID_EXTRA, groupId);
            return this;
        }

        public HiAppActivity_IntentBuilder_ hiAppUrl(String hiAppUrl) {
            intent_.putExtra(HI_APP_URL_EXTRA, hiAppUrl);
            return this;
        }

        public HiAppActivity_IntentBuilder_ hiAppData(String hiAppData) {
            intent_.putExtra(HI_APP_DATA_EXTRA, hiAppData);
            return this;
        }

        public HiAppActivity_IntentBuilder_ isRootActivity(boolean isRootActivity) {
            intent_.putExtra(IS_ROOT_ACTIVITY_EXTRA, isRootActivity);
            return this;
        }

        public HiAppActivity_IntentBuilder_ isIndexPage(boolean isIndexPage) {
            intent_.putExtra(IS_INDEX_PAGE_EXTRA, isIndexPage);
            return this;
        }

        public HiAppActivity_IntentBuilder_ isNotSupportSwipeBack(boolean isNotSupportSwipeBack) {
            intent_.putExtra(IS_NOT_SUPPORT_SWIPE_BACK_EXTRA, isNotSupportSwipeBack);
            return this;
        }

        public HiAppActivity_IntentBuilder_ hiAppTitle(String hiAppTitle) {
            intent_.putExtra(HI_APP_TITLE_EXTRA, hiAppTitle);
            return this;
        }

        /**
         * Stored as an int to match the getInt read in injectExtras_.
         */
        public HiAppActivity_IntentBuilder_ hiAppType(int hiAppType) {
            intent_.putExtra(HI_APP_TYPE_EXTRA, hiAppType);
            return this;
        }

        public HiAppActivity_IntentBuilder_ showMenu(boolean showMenu) {
            intent_.putExtra(SHOW_MENU_EXTRA, showMenu);
            return this;
        }

        public HiAppActivity_IntentBuilder_ httpHead(String httpHead) {
            intent_.putExtra(HTTP_HEAD_EXTRA, httpHead);
            return this;
        }

        public HiAppActivity_IntentBuilder_ rootPath(String rootPath) {
            intent_.putExtra(ROOT_PATH_EXTRA, rootPath);
            return this;
        }

        public HiAppActivity_IntentBuilder_ isTitleHide(boolean isTitleHide) {
            intent_.putExtra(IS_TITLE_HIDE_EXTRA, isTitleHide);
            return this;
        }

        public HiAppActivity_IntentBuilder_ isWithoutLogin(boolean isWithoutLogin) {
            intent_.putExtra(IS_WITHOUT_LOGIN_EXTRA, isWithoutLogin);
            return this;
        }

        public HiAppActivity_IntentBuilder_ createTopicParams(String createTopicParams) {
            intent_.putExtra(CREATE_TOPIC_PARAMS_EXTRA, createTopicParams);
            return this;
        }

        public HiAppActivity_IntentBuilder_ sendToAppFileData(String sendToAppFileData) {
            intent_.putExtra(SEND_TO_APP_FILE_DATA_EXTRA, sendToAppFileData);
            return this;
        }

        /**
         * Stored as a long to match the getLong read in injectExtras_; a missing key leaves
         * publicAccountId unchanged on the receiving side.
         */
        public HiAppActivity_IntentBuilder_ publicAccountId(long publicAccountId) {
            intent_.putExtra(PUBLIC_ACCOUNT_ID_EXTRA, publicAccountId);
            return this;
        }

    }

}
