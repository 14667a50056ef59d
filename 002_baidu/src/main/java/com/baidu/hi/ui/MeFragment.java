/*
 * Builds and keeps current the personal "me" tab: a user card with avatar, name, presence icon,
 * signature, contact rows, corporate badge and medals, a set of fixed menu rows, and a list of
 * extension menu rows placed in menuContainer. Updates come in three ways: UIEvent messages
 * through the weakly held MeHandler, MeViewObserver callbacks, and DataLoader command pairs in
 * which loadData stores an entity in a field and loadFinish shows it. onPageResume registers the
 * handler, rebinds every click listener, refreshes user info and red dots, and rebuilds the
 * extension rows. Extension rows are kept in activeItems so that later notify and route messages
 * can find a row by agent id and extension id and change its visibility, description and Lottie
 * effect. onDestroy unregisters the handler and releases the expression manager.
 */
package com.baidu.hi.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.HiApplication.AppStatus;
import com.baidu.hi.activities.AvatarPreview;
import com.baidu.hi.activities.ElectronicCardActivity;
import com.baidu.hi.activities.ExpressionMarket;
import com.baidu.hi.activities.MedalsData;
import com.baidu.hi.activities.QrCodeGen;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.activities.Setting;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.EappContact;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity.ExtArgs;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.eapp.event.UpdateUnreadCountEvent;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.listener.MeViewObserver;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.VerifyBoxLogic;
import com.baidu.hi.logic.PersonalActiveCenterLogic;
import com.baidu.hi.logic.LoginLogic;
import com.baidu.hi.luckymoney.LuckyMoneyActivity;
import com.baidu.hi.notes.ui.NotesListActivity;
import com.baidu.hi.qr.R;
import com.baidu.hi.ui.expression.ExpressionUpdateManager;
import com.baidu.hi.utils.HttpImageLoader;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageUtil;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StatEvents;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.permission.PermissionHelper;
import com.baidu.hi.wallet.WalletManager;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;
import com.baidu.hi.widget.RoundImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class MeFragment extends MainTabFragment
        implements MeViewObserver, ExpressionUpdateManager.Listener, DataLoadCallback {

    static final String TAG = MeFragment.class.getSimpleName();
    private LinearLayout userInfoLayout;
    private View qrCodeView;
    private View mobileRow;
    private View emailRow;
    private TextView mobileText;
    private TextView emailText;
    private TextView corpNameText;
    private LinearLayout menuContainer;
    /**
     * Answers needUpdate when the expression market is opened, gets this fragment as its listener
     * on every onPageResume, and is released in onDestroy.
     */
    private final ExpressionUpdateManager expressionManager = new ExpressionUpdateManager();
    /**
     * Holds the fragment only weakly, so a message still queued after the fragment is gone does
     * not keep it alive. It is registered with UIEvent on every onPageResume and unregistered only
     * in onDestroy.
     */
    private final Handler mUIHandler = new MeHandler(this);

    /**
     * Anchor view for showing morePopup. Because the popup is MATCH_PARENT in both directions, the
     * gravity passed with it mostly decides placement.
     */
    LinearLayout containerLayout;
    private View userCardView;
    private RoundImageView avatarView;
    private RelativeLayout moreButton;
    /**
     * Shows one of three presence drawables, always chosen through updateStatusIcon.
     */
    ImageView statusIcon;
    private TextView nameView;
    private LinearLayout medalsContainer;
    private TextView signatureView;
    private View corpBadgeLayout;
    private View electronicCardView;
    private RelativeLayout settingsItem;
    private RelativeLayout notesItem;
    private RelativeLayout expressionItem;
    private RelativeLayout walletItem;
    private RelativeLayout luckyMoneyItem;
    private ImageView expressionRedDot;
    ImageView settingsRedDot;
    ImageView notesRedDot;

    /**
     * Built once by showMorePopup and reused on later taps, so its check marks come from the user
     * status at first build and afterwards change only through PopupItemClickListener.
     */
    PopupWindow morePopup;

    /**
     * Filled by loadData for command 200 and read by loadFinish. Unlike the employee entity it is
     * not cleared after use.
     */
    private CorpEntity mCorpEntity;
    /**
     * Filled by loadData for command 201, shown by loadFinish, then reset to null so a stale
     * employee is never shown twice.
     */
    private EmployeeEntity mEmployeeEntity;

    /**
     *私有的静态handler
     */
    private static class MeHandler extends Handler {
        /**
         *弱引用对象
         */
        private final WeakReference<MeFragment> fragmentRef;

        /**
         *构造函数
         */
        MeHandler(final MeFragment fragment) {
            // A WeakReference is used because a Handler subclass that held a strong reference
            // would keep the fragment reachable for as long as any of its messages wait in the
            // queue.
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MeFragment fragment = fragmentRef.get();
            // After the fragment has been collected, every message is dropped without effect.
            if (fragment == null) {
                return;
            }
            fragment.handleMessage(msg);
        }
    }

    /**
     *消息处理
     */
    void handleMessage(final Message message) {
        // Every case touches view fields, so all messages are ignored until the views are ready.
        if (!isViewPrepared()) {
            return;
        }
        switch (message.what) {
            // Case 0 is logged as LOGIN_SUCCESS. It refreshes everything and re-enables the more
            // button, which case 17 may have disabled while offline.
            case 0: {
                LogUtil.d(TAG, "LOGIN_SUCCESS");
                refreshAll();
                moreButton.setEnabled(true);
                break;
            }
            // Cases 1 and 8 both show the offline icon and change nothing else.
            case 1: {
                updateStatusIcon(102);
                break;
            }
            case 8: {
                updateStatusIcon(102);
                break;
            }
            // Case 9 recomputes the icon from the stored user status: invisible for status 4,
            // online for any other value.
            case 9:
                updateOnlineStatus();
                break;
            // Case 17 is logged as NETWORK_EXCEPTION. It also shows offline, but it disables the
            // more button only when there really is no connection, so the presence popup cannot be
            // opened while offline.
            case 17: {
                LogUtil.d(TAG, "NETWORK_EXCEPTION");
                refreshAll();
                updateStatusIcon(102);
                if (!NetworkUtil.isConnected()) {
                    moreButton.setEnabled(false);
                }
                break;
            }
            // Cases 12325 to 12327 each refresh one part of the card from the current account: the
            // name, the signature, or the avatar.
            case 12325: {
                updateName();
                break;
            }
            case 12326: {
                updateSignature();
                break;
            }
            case 12327: {
                updateAvatar();
                break;
            }
            case 36885: {
                refreshAll();
                break;
            }
            // Only the presence of the bundle is checked. Its contents are not read, and the icon
            // always becomes offline.
            case 36887: {
                if (message.getData() != null) {
                    updateStatusIcon(102);
                }
                break;
            }
            case 36889: {
                LogUtil.d(TAG, "USER_LOGOUT");
                refreshAll();
                updateStatusIcon(102);
                break;
            }
            // Case 131125 passes the bundle to onActiveCenterNotify, which reads agent id,
            // extension id, enabled flag, effect and description from it.
            case 131125: {
                Bundle bundle = message.getData();
                if (bundle != null) {
                    onActiveCenterNotify(bundle);
                }
                break;
            }
            // Cases 131126 and 131127 rebuild the extension rows. initActiveMenus reuses rows
            // whose ext id already exists, so repeated messages do not stack duplicate rows.
            case 131126:
            case 131127: {
                Object obj = message.getData();
                if (obj != null && isViewPrepared()) {
                    initActiveMenus();
                }
                LogUtil.D(TAG, "ME_ACTIVE_CENTER_ROUTE isViewPrepared: " + isViewPrepared());
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void loadData(int cmd) {
        // Runs the lookup for a loader command and stores the result in a field. The displaying
        // half is loadFinish. Commands other than 200 and 201 do nothing.
        switch (cmd) {
            case 201:
                mEmployeeEntity = ContactManager.getInstance().getEmployee(
                        AccountManager2.getInstance().getCurrentImid());
                break;
            case 200:
                mCorpEntity = EappManager2.getInstance().getCorp();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadFinish(int cmd) {
        switch (cmd) {
            // showEmployeeEntityInfo ignores null, so a lookup that found no employee leaves the
            // rows as they were.
            case 201:
                showEmployeeEntityInfo(mEmployeeEntity);
                mEmployeeEntity = null;
                break;
            case 200:
                // The corp name is written only when both the view and the loaded entity exist.
                // Otherwise the old text stays.
                if (corpNameText != null && mCorpEntity != null) {
                    corpNameText.setText(mCorpEntity.getCorpName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.onCreateInit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPageResume registers this handler on every resume, and this is the only place it is
        // removed.
        UIEvent.getInstance().unregister(mUIHandler);
        expressionManager.release();
    }

    @Override
    public void onStart() {
        super.onStart();
        super.onStartInit();
        // Without a network the icon is forced to offline. With a network it is recomputed only
        // when the app status is LOGIN_READLY. In any other status the icon is left as it was.
        if (!NetworkUtil.isConnected()) {
            updateStatusIcon(102);
        } else if (HiApplication.getAppStatus2() == AppStatus.LOGIN_READLY) {
            updateOnlineStatus();
        }
    }

    @Override
    protected void initViews(final View rootView) {
        // Binds every view field. Most other methods either check isViewPrepared or null-check
        // these fields, because they are unset before this runs.
        containerLayout = (LinearLayout) rootView.findViewById(R.id.more);
        userCardView = rootView.findViewById(R.id.user_card);
        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.user_info_layout);
        avatarView = (RoundImageView) rootView.findViewById(R.id.avatar);
        if ("com.baidu.hi".contains("duenergy")) {
            avatarView.setImageResource(R.drawable.default_head_img);
        } else {
            avatarView.setImageResource(R.drawable.default_headicon_online);
        }
        moreButton = (RelativeLayout) rootView.findViewById(R.id.action_more);
        statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
        nameView = (TextView) rootView.findViewById(R.id.name);
        medalsContainer = (LinearLayout) rootView.findViewById(R.id.medals_container);
        signatureView = (TextView) rootView.findViewById(R.id.signature);
        mobileRow = rootView.findViewById(R.id.mobile_row);
        emailRow = rootView.findViewById(R.id.email_row);
        qrCodeView = rootView.findViewById(R.id.qr_code);
        corpBadgeLayout = rootView.findViewById(R.id.corp_badge_layout);
        electronicCardView = rootView.findViewById(R.id.electronic_card_view);
        mobileText = (TextView) rootView.findViewById(R.id.mobile_phone);
        emailText = (TextView) rootView.findViewById(R.id.email_phone);
        corpNameText = (TextView) rootView.findViewById(R.id.tv_corp_name);
        menuContainer = (LinearLayout) rootView.findViewById(R.id.custom_part);
        settingsItem = (RelativeLayout) rootView.findViewById(R.id.limit_setting);
        notesItem = (RelativeLayout) rootView.findViewById(R.id.notes);
        expressionItem = (RelativeLayout) rootView.findViewById(R.id.expressionItem);
        if ("com.baidu.hi".contains("duenergy")) {
            expressionItem.setVisibility(View.GONE);
        }
        walletItem = (RelativeLayout) rootView.findViewById(R.id.wallet);
        luckyMoneyItem = (RelativeLayout) rootView.findViewById(R.id.lucky_money);
        // When the current user's wallet method is 4, both the wallet row and the lucky money row
        // are hidden. With no current user both stay visible.
        final UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
        if(userInfo != null && userInfo.getWalletMethod() == 4) {
            walletItem.setVisibility(View.GONE);
            luckyMoneyItem.setVisibility(View.GONE);
        }
        expressionRedDot = (ImageView) rootView.findViewById(R.id.expressionRedDot);
        settingsRedDot = (ImageView) rootView.findViewById(R.id.setting_red_dot);
        notesRedDot = (ImageView) rootView.findViewById(R.id.notes_red_dot);
        // Applies the corporate or the personal card layout right away, which also triggers the
        // corp and employee loads for corporate users.
        updateUserCardLayout();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // The order matters. The listener and handler are attached first so updates arriving
        // during the refresh are not missed. Image loading is resumed before the avatar request in
        // refreshAll. Red dots and extension rows are set up last.
        expressionManager.setListener(this);
        UIEvent.getInstance().register(mUIHandler);
        ImageLoader.getInstance().resume();
        refreshAll();
        initNotificationMap();
        initActiveMenus();
    }

    /**
     * Applies the server state of one extension row. It finds the row, lets the enabled flag
     * decide visibility only for display mode 2, writes the description, then asks
     * PersonalActiveCenterLogic for the effect and applies it on the main thread through
     * onHttpResponseSuccess.
     */
    private void updateMenuEffect(final long appAgentId, final String extId, final String menuEffect,
                                  final String menuDesc, final boolean enabled) {
        LogUtil.I(TAG, "updateMenuEffect appAgentid:" + appAgentId + " extId:" + extId
                + " menuEffect:" + menuEffect + " enabled:" + enabled);

        final ActiveItem activeExt = findActiveItem(appAgentId, extId);
        // No matching row means initActiveMenus has not created it yet, so the update is skipped
        // rather than queued.
        if (null == activeExt || null == activeExt.itemView) {
            LogUtil.D(TAG, "updateMenuEffect:activeExt is null");
            return;
        }

        if (activeExt.display == 2) {
            LogUtil.D(TAG, "updateMenuEffect:!enabled = " + enabled);
            activeExt.itemView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        TextView des = (TextView) activeExt.itemView.findViewById(R.id.active_tv_describe);
        // An empty but non-null description still takes this branch, so the text becomes empty and
        // the colour becomes red.
        if (menuDesc != null) {
            des.setText(menuDesc);
            des.setTextColor(Color.RED);
            LogUtil.d(TAG, "route menuDesc:" + menuDesc + "#1");
        } else {
            des.setText("");
        }

        // With no effect name the border and animation keep whatever a previous effect set.
        if (TextUtils.isEmpty(menuEffect)) {
            LogUtil.D(TAG, "menu_effect is null");
            return;
        }

        PersonalActiveCenterLogic.getInstance().playShowNewEffect(menuEffect, null, new PersonalActiveCenterLogic.EffectCallback() {
            @Override
            public void onEffectReady(final int[] bgColors, final JSONObject jsonObject, final int loop, final RedDotView redDotView) {
                // The callback's thread is not guaranteed, so view changes are posted to the main
                // thread.
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        LogUtil.E(TAG, "---runOnUIThread---onSuccess---");
                        onHttpResponseSuccess(activeExt, bgColors, loop, jsonObject);
                    }
                });
            }
        });
    }

    /**
     * Applies a pushed status change to one extension row. Missing keys fall back to agent id -1,
     * ext id "", enabled true, and an empty effect and description. Because findActiveItem rejects
     * an empty ext id, a bundle without ext_id changes nothing. lastUpdate is only logged.
     */
    private void onActiveCenterNotify(final Bundle bundle) {
        final long appEntityID = bundle.getLong("appagentid", -1);
        final String extId = bundle.getString("ext_id", "");
        final boolean enabled = bundle.getBoolean("menu_status_enabled", true);
        final String menuEffect = bundle.getString("menu_status_menu_effect", "");
        final String menuDesc = bundle.getString("menu_status_menu_desc", "");
        final long lastUpdate = bundle.getLong("lastUpdate", 0);

        LogUtil.D(TAG, "lastupdate:" + lastUpdate);
        final ActiveItem activeExt = findActiveItem(appEntityID, extId);
        if (null == activeExt) {
            LogUtil.D(TAG, "updateActiveCenterUINotify:activeExt is null");
            return;
        }

        LogUtil.D(TAG, "enabled:" + enabled);

        // A display-mode-2 row is hidden first and shown again only when enabled. When it is
        // disabled the method returns early, so the description, unread animation and effect are
        // not touched.
        if (activeExt.display == 2) {
            activeExt.itemView.setVisibility(View.GONE);
            if (!enabled) {
                LogUtil.D(TAG, "updateActiveCenterUINotify:!enabled");
                activeExt.itemView.setVisibility(View.GONE);
                return;
            }
            LogUtil.D(TAG, "updateActiveCenterUINotify:enabled");
            activeExt.itemView.setVisibility(View.VISIBLE);
        }

        TextView des = (TextView) activeExt.itemView.findViewById(R.id.active_tv_describe);
        // Bundle.getString with a default never yields null here, so a missing description becomes
        // an empty red text rather than being cleared.
        if (menuDesc != null) {
            des.setText(menuDesc);
            des.setTextColor(Color.RED);
            LogUtil.d(TAG, "notify menuDesc:" + menuDesc + "#2");
        } else {
            des.setText("");
        }

        final EappContact contact = PersonalActiveCenterLogic.getInstance().getActiveCenterContact();
        if (null != contact) {
            LogUtil.I(TAG, "on msg notify unreadcount:" + contact.getMsgUnreadCount());
            // Visibility applies to the animation on every extension row, not only this one, and
            // follows whether the active center contact has unread messages.
            setAnimationVisible(contact.getMsgUnreadCount() > 0);
        }

        if (TextUtils.isEmpty(menuEffect)) {
            LogUtil.D(TAG, "menu_effect is null");
            return;
        }

        PersonalActiveCenterLogic.getInstance().playShowNewEffect(menuEffect, null, new PersonalActiveCenterLogic.EffectCallback() {
            @Override
            public void onEffectReady(final int[] bgColors, final JSONObject jsonObject, final int loop, final RedDotView redDotView) {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        LogUtil.E(TAG, "---runOnUIThread---onSuccess---");
                        onHttpResponseSuccess(activeExt, bgColors, loop, jsonObject);
                    }
                });
            }
        });
    }

    /**
     * 填充用户员工信息
     */
    private void showEmployeeEntityInfo(final EmployeeEntity entity) {
        // Each row is shown only when its value is non-empty, but the text is set in either case.
        // A null entity leaves both rows unchanged.
        if (null != entity) {
            mobileRow.setVisibility(StringUtils2.isNotEmpty(entity.getMobile()) ? View.VISIBLE : View.GONE);
            mobileText.setText(entity.getMobile());
            emailRow.setVisibility(StringUtils2.isNotEmpty(entity.getEmail()) ? View.VISIBLE : View.GONE);
            emailText.setText(entity.getEmail());
        }
    }

    /**
     * Listener for one presence button in the popup. It is given the check icon of the other
     * button. A tap dismisses the popup, sets invisibility through LoginLogic, updates the icon,
     * shows the tapped button's check and hides the other. For example, tapping online (isOnline
     * true, checkIcon is the invisible check) calls setInvisible(false), shows icon 100, reveals
     * the online check and hides the invisible check.
     */
    private class PopupItemClickListener implements View.OnClickListener {

        private final boolean isOnline;
        private final ImageView checkIcon;

        PopupItemClickListener(boolean isOnline, ImageView checkIcon) {
            this.checkIcon = checkIcon;
            this.isOnline = isOnline;
        }

        @Override
        public void onClick(View v) {
            // Does nothing if the popup or icons were never set up, so the call to LoginLogic is
            // skipped as well.
            if (morePopup == null || statusIcon == null || checkIcon == null) {
                return;
            }
            morePopup.dismiss();
            if (isOnline) {
                LoginLogic.getInstance().setInvisible(false);
                updateStatusIcon(100);
            } else {
                LoginLogic.getInstance().setInvisible(true);
                updateStatusIcon(101);

            }
            v.findViewById(R.id.status_check_icon).setVisibility(View.VISIBLE);
            checkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化更多弹窗
     */
    void showMorePopup() {
        // Creates the popup only once. Later calls return immediately, which is why
        // bindClickListeners can call this before every showAtLocation. requireNonNull throws if
        // the fragment has no activity.
        if (morePopup == null) {
            View popupContent = Objects.requireNonNull(getActivity()).getLayoutInflater()
                    .inflate(R.layout.fragment_popup_window, null);
            // A tap anywhere on the dimmed content, or on the holder area, closes the popup.
            popupContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopup.dismiss();
                }
            });

            View holderView = popupContent.findViewById(R.id.holder);
            View onlineButton = popupContent.findViewById(R.id.online_button);
            View invisibleButton = popupContent.findViewById(R.id.invisible_button);
            ImageView onlineCheckIcon = (ImageView) onlineButton.findViewById(R.id.status_check_icon);
            ImageView invisibleCheckIcon = (ImageView) invisibleButton.findViewById(R.id.status_check_icon);
            UserAccount user = AccountManager2.getInstance().getCurrentUser();
            // User status 4 marks the invisible choice as checked. Any other status checks online.
            if (user.userStatus == 4) {
                onlineCheckIcon.setVisibility(View.GONE);
                invisibleCheckIcon.setVisibility(View.VISIBLE);
            } else {
                onlineCheckIcon.setVisibility(View.VISIBLE);
                invisibleCheckIcon.setVisibility(View.GONE);
            }
            holderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    morePopup.dismiss();
                }
            });
            onlineButton.setOnClickListener(new PopupItemClickListener(true, invisibleCheckIcon));
            invisibleButton.setOnClickListener(new PopupItemClickListener(false, onlineCheckIcon));
            // Created focusable and full screen with a half-transparent black background, so the
            // rest of the tab appears dimmed behind the choices.
            morePopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            morePopup.setBackgroundDrawable(new ColorDrawable(0x80000000));
            // Outside touches are off. Because the window fills the screen, closing happens
            // through the content click listeners instead.
            morePopup.setOutsideTouchable(false);
        }
    }

    void openExpressionMarket() {
        // The red dot is hidden before the update check. The needUpdate result travels to the
        // market as the "needUpdate" extra.
        expressionRedDot.setVisibility(View.GONE);
        boolean update = expressionManager.needUpdate();
        Intent intent = new Intent(getActivity(), ExpressionMarket.class);
        intent.putExtra("needUpdate", update);
        startActivitySafely(intent);
    }

    @Override
    public void onUserCardRefresh() {
        if (!isViewPrepared()) {
            return;
        }
        // Re-applies the corporate or personal card layout. This is how a change in corp
        // membership reaches the tab.
        updateUserCardLayout();
    }

    @Override
    public void onDisplayNameChanged() {
        if (!isViewPrepared()) {
            return;
        }
        updateDisplayName();
    }

    @Override
    public void onCorpInfoChanged() {
        if (!isViewPrepared()) {
            return;
        }
        // Reloads the corp entity through loader command 200. loadFinish writes the new corp name.
        DataLoader.getInstance().load(getActivity(), 200, this);
    }

    @Override
    public void onDynamicNotificationChanged() {
        if (!isViewPrepared()) {
            return;
        }
        updateDynamicNotification();
    }

    @Override
    public void onUnreadCountChanged(long appAgentId, int unreadCount) {
        if (!isViewPrepared()) {
            return;
        }
        final EappContact contact = PersonalActiveCenterLogic.getInstance().getActiveCenterContact();
        // Only unread changes for the active center contact's agent id affect the row animations.
        // Other apps' counts are ignored.
        if (contact != null && contact.getAgentId() == appAgentId) {
            setAnimationVisible(unreadCount > 0);
        }
    }

    private void refreshAll() {
        if (!isViewPrepared()) {
            return;
        }
        // Listeners are rebound on every refresh, and each call replaces the previous listener on
        // the same view.
        bindClickListeners();
        updateUserInfo();
    }

    /**
     * 绑定所有的事件监听
     */
    private void bindClickListeners() {
        // Opens the avatar preview for the own account. The fade-in transition is applied only
        // while an activity is attached.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getActivity(), AvatarPreview.class);
                intent.putExtra("type", "me");
                startActivity(intent);
                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.fade_in, 0);
                }
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // showMorePopup guarantees morePopup is non-null before it is shown.
                showMorePopup();
                morePopup.showAtLocation(containerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        qrCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(getActivity(), QrCodeGen.class);
                intent.putExtra("type", 1);
                // Type 1 together with the current user's imid asks the QR screen for the own
                // code.
                intent.putExtra("imid", AccountManager2.getInstance().getCurrentUser().imid);
                startActivitySafely(intent);
            }
        });
        notesItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                notesRedDot.setVisibility(View.GONE);
                // Clearing the stored counter to 0 together with the dot keeps the dot hidden on
                // the next resume.
                PreferenceUtil.setNotificationInt("me_list_item_notes", 0);
                Intent intent = new Intent(getContext(), NotesListActivity.class);
                startActivitySafely(intent);
            }
        });

        walletItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // initWallet is always called before startWallet, on every tap.
                WalletManager.getInstance().initWallet(getActivity());
                WalletManager.getInstance().startWallet(getActivity());
            }
        });

        luckyMoneyItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), LuckyMoneyActivity.class);
                Bundle bundle = new Bundle();
                // The lucky money screen receives fragment_key 5 in its extras bundle.
                bundle.putInt("fragment_key", 5);
                intent.putExtras(bundle);
                startActivity(intent);
                StatEvents.reportMyLuckyMoneyClick();
            }
        });

        expressionItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                openExpressionMarket();
            }
        });

        settingsItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                settingsRedDot.setVisibility(View.GONE);

                Intent intent = new Intent(getActivity(), Setting.class);
                startActivitySafely(intent);

                // Besides resetting the settings counter, stores the current update_version_code
                // as local_shown_version.
                PreferenceUtil.setNotificationInt("me_list_item_config", 0);
                PreferenceUtil.putValue("local_shown_version", PreferenceUtil.getValue("update_version_code"));
            }
        });

        final RelativeLayout walletItem = (RelativeLayout) getRootView().findViewById(2131232134);
        final RelativeLayout luckyMoneyItem = (RelativeLayout) getRootView().findViewById(2131232122);
        final RelativeLayout expressionItem = (RelativeLayout) getRootView().findViewById(2131232138);

    }

    @SuppressLint("ObsoleteSdkInt")
    private void updateUserCardLayout() {
        final UserAccount userInfo = AccountManager2.getInstance().getCurrentUser();
        if (null != userInfo && userInfo.isCorpUser()) {
            // setBackgroundResource then replaces the transparent colour with the corporate card
            // drawable.
            userCardView.setBackgroundColor(Color.TRANSPARENT);
            userCardView.setBackgroundResource(R.drawable.corp_card_bg);
            signatureView.setVisibility(View.GONE);

            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            avatarParams.width = ToastUtil.dpToPx(100.0F);
            avatarParams.height = ToastUtil.dpToPx(100.0F);
            // In RelativeLayout an anchor of 0 removes a rule, so these two lines move the avatar
            // from the left edge to the right edge, undoing the personal layout.
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            avatarParams.setMargins(0, ToastUtil.dpToPx(36.0F), ToastUtil.dpToPx(36.0F), 0);
            avatarView.setLayoutParams(avatarParams);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.topMargin = ToastUtil.dpToPx(81.0F);
            layoutParams.leftMargin = ToastUtil.dpToPx(36.0F);

            RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            nameViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            nameView.setLayoutParams(nameViewParams);

            RelativeLayout.LayoutParams statusIconParams = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
            statusIconParams.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            statusIconParams.leftMargin = ToastUtil.dpToPx(4.0F);
            statusIcon.setLayoutParams(statusIconParams);

            corpBadgeLayout.setVisibility(View.VISIBLE);
            electronicCardView.setVisibility(View.GONE);

            LinearLayout.LayoutParams menuContainerLayoutParams = (LinearLayout.LayoutParams) menuContainer.getLayoutParams();
            menuContainerLayoutParams.topMargin = ToastUtil.dpToPx(0.0F);
            menuContainer.setLayoutParams(menuContainerLayoutParams);

            // The employee already held by the account is shown directly. Otherwise it is fetched
            // through loader command 201.
            if (userInfo.getEmployee() != null) {
                showEmployeeEntityInfo(userInfo.getEmployee());
            } else {
                DataLoader.getInstance().load(getActivity(), 201, this);
            }

            // The corp name is always reloaded through command 200, even when the employee was
            // already known.
            DataLoader.getInstance().load(getActivity(), 200, this);

            userCardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent intent = new Intent(HiApplication.context, SelfData.class);
                    intent.putExtra("info_type", 0);
                    intent.putExtra("info_from", 1);
                    startActivitySafely(intent);
                }
            });

            electronicCardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusinessReport.reportMenuClick(3);
                    Intent intent = new Intent(getContext(), ElectronicCardActivity.class);
                    startActivitySafely(intent);
                }
            });

            showMedals(userInfo);
        } else {
            // setBackground exists from API 16. Older versions use the older setBackgroundDrawable
            // to clear the corporate drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                userCardView.setBackground(null);
            } else {
                userCardView.setBackgroundDrawable(null);
            }
            userCardView.setBackgroundColor(getResources().getColor(R.color.background_6_0));

            LinearLayout.LayoutParams userCardParams = (LinearLayout.LayoutParams) userCardView.getLayoutParams();
            userCardParams.setMargins(0, 0, 0, 0);
            userCardView.setLayoutParams(userCardParams);

            RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) avatarView.getLayoutParams();
            avatarParams.width = ToastUtil.dpToPx(61.0F);
            avatarParams.height = ToastUtil.dpToPx(61.0F);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            int margin = ToastUtil.dpToPx(32.0F);
            avatarParams.setMargins(margin, margin, 0, margin);
            avatarView.setLayoutParams(avatarParams);

            // New params replace the corporate ones, so the 81dp top margin and the left alignment
            // set in the other branch are dropped.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, avatarView.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, avatarView.getId());
            layoutParams.leftMargin = ToastUtil.dpToPx(12.0F);
            userInfoLayout.setLayoutParams(layoutParams);

            signatureView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams statusIconParams = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
            statusIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            statusIconParams.addRule(RelativeLayout.RIGHT_OF, nameView.getId());
            // RelativeLayout places a RIGHT_OF view after the anchor's right margin, so the name's
            // 30dp right margin minus this 26dp gives the icon a 4dp gap, the same gap the
            // corporate branch uses.
            statusIconParams.leftMargin = -ToastUtil.dpToPx(26.0F);
            statusIcon.setLayoutParams(statusIconParams);

            RelativeLayout.LayoutParams nameViewParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            nameViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            nameViewParams.addRule(RelativeLayout.RIGHT_OF, 0);
            nameViewParams.leftMargin = 0;
            nameViewParams.rightMargin = ToastUtil.dpToPx(30.0F);
            nameView.setLayoutParams(nameViewParams);

            corpBadgeLayout.setVisibility(View.GONE);
            electronicCardView.setVisibility(View.GONE);

            LinearLayout.LayoutParams menuContainerLayoutParams = (LinearLayout.LayoutParams) menuContainer.getLayoutParams();
            menuContainerLayoutParams.topMargin = ToastUtil.dpToPx(32.0F);
            menuContainer.setLayoutParams(menuContainerLayoutParams);
            userCardView.setClickable(false);

            if (medalsContainer != null) {
                medalsContainer.setVisibility(View.GONE);
            }

            // Extension rows belong only to the corporate layout, so they are removed from the
            // container and the tracking list is emptied.
            if (!activeItems.isEmpty()) {
                for (ActiveItem activeItem : activeItems) {
                    menuContainer.removeView(activeItem.itemView);
                }
                activeItems.clear();
            }
        }
    }

    /**
     * Code 100 shows the online drawable, 101 invisible and 102 offline. Any other value, or a
     * missing icon view, leaves the icon unchanged.
     */
    void updateStatusIcon(final int statusType) {
        if (statusIcon == null) {
            return;
        }
        switch (statusType) {
            case 100:
                statusIcon.setImageResource(R.drawable.iv_status_online);
                break;
            case 101:
                statusIcon.setImageResource(R.drawable.iv_status_invisible);
                break;
            case 102:
                statusIcon.setImageResource(R.drawable.iv_status_offline);
                break;
            default:
                break;
        }
    }

    private void updateUserInfo() {
        final UserAccount user = AccountManager2.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }

        if (null != nameView) {
            nameView.setText(user.getDisplayName());
        }
        // An empty or null personal comment falls back to the default signature string.
        if (null != signatureView) {
            String sign = user.personalComment;
            if (!TextUtils.isEmpty(sign)) {
                signatureView.setText(sign);
            } else {
                signatureView.setText(R.string.default_signitrue);
            }
        }
        // The avatar is requested through ImageLoader, with the default head icon as placeholder.
        if (null != avatarView) {
            final ImageLoader loader = ImageLoader.getInstance();
            loader.loadAvatar(user.avatar, "com.baidu.hi".contains("duenergy") ? R.drawable.default_head_img : R.drawable.default_headicon_online, avatarView,
                    user.imid, true, "MORE_VIEW_USER_HEADER");
        }

        // Any login state other than 1 shows offline, whatever the stored presence.
        if (user.isLogin != 1) {
            updateStatusIcon(102);
        } else {
            updateOnlineStatus();
        }
    }

    private void updateOnlineStatus() {
        if (statusIcon != null) {
            // Status 4 means invisible, and every other status is shown as online. Callers use
            // this only when logged in or connected.
            if (AccountManager2.getInstance().getCurrentUser().userStatus == 4) {
                updateStatusIcon(101);
            } else {
                updateStatusIcon(100);
            }
        }
    }

    private void updateDisplayName() {
        if (null != nameView) {
            nameView.setText(AccountManager2.getInstance().getCurrentUser().getDisplayName());
        }
    }

    /**
     * Parses the medals JSON with fastjson and adds one clickable image per medal. An empty or
     * missing string hides the container. A parse that yields no medals leaves the container as it
     * was.
     */
    private void showMedals(final UserAccount user) {
        if (medalsContainer != null) {
            final String jsonMedals = user.getEmployeeMedals();
            if (jsonMedals == null || jsonMedals.isEmpty()) {
                medalsContainer.setVisibility(View.GONE);
                return;
            }

            final List<MedalsEntity> medals = JSON.parseArray(jsonMedals, MedalsEntity.class);
            if (medals != null && medals.size() > 0) {
                // Old medal views are removed first, so calling this again does not stack
                // duplicates.
                medalsContainer.removeAllViews();
                medalsContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < medals.size(); i++) {
                    ImageView imageView = new ImageView(getContext());
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearParams.gravity = Gravity.CENTER_VERTICAL;
                    linearParams.rightMargin = ToastUtil.dpToPx(30.0F);
                    medalsContainer.addView(imageView, linearParams);
                    // Copies the loop index into a final local so each click listener keeps its
                    // own medal's position.
                    final int medalIndex = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View btn) {
                            Intent intent = new Intent(getActivity(), MedalsData.class);
                            intent.putExtra("medals", jsonMedals);
                            intent.putExtra("medals_current_item", medalIndex);
                            Bundle bundle = new Bundle();
                            // The click passes the full medals JSON, the tapped index and a
                            // screenshot of the current activity as bytes to MedalsData.
                            byte[] bitmapByte = ImageUtil.captureScreenBytes(getActivity());
                            bundle.putByteArray("bitmap", bitmapByte);
                            intent.putExtras(bundle);
                            startActivitySafely(intent);
                        }
                    });
                    // Without storage permission the icon is not loaded, but the empty image view
                    // is still added and still clickable.
                    if (PermissionHelper.hasStoragePermission(getContext())) {
                        HttpImageLoader.getInstance().displayPlain(medals.get(i).getIcon_small(), imageView);
                    }
                }
            }
        }
    }

    /**
     * Used for message 12325. It reads the display name directly from the current account.
     */
    public void updateName() {
        if (nameView != null) {
            nameView.setText(AccountManager2.getInstance().getCurrentUser().getDisplayName());
        }
    }

    public void updateSignature() {
        if (signatureView == null) {
            return;
        }
        // The same empty-to-default signature rule as in updateUserInfo.
        String sign = AccountManager2.getInstance().getCurrentUser().personalComment;

        if (!TextUtils.isEmpty(sign)) {
            signatureView.setText(sign);
        } else {
            signatureView.setText(R.string.default_signitrue);
        }
    }

    public void updateAvatar() {
        if (null != avatarView) {
            final ImageLoader loader = ImageLoader.getInstance();
            String head = AccountManager2.getInstance().getCurrentUser().avatar;
            // Unlike updateUserInfo, the imid passed here comes from getCurrentImid, not from the
            // account object.
            loader.loadAvatar(head, "com.baidu.hi".contains("duenergy") ? R.drawable.default_head_img : R.drawable.default_headicon_online, avatarView,
                    AccountManager2.getInstance().getCurrentImid(), true, "MORE_VIEW_USER_HEADER");
        }
    }

    private void initNotificationMap() {
        // The notes and settings keys are the same ones the click handlers reset to 0. This runs
        // again on every resume.
        super.addNotification("me_list_item_notes", notesRedDot);
        super.addPersistentNotification("me_list_item_config", settingsRedDot);
        super.addPersistentNotification("me_list_item_emotion", expressionRedDot);
    }

    /**
     * Tracks the extension rows placed in menuContainer. initActiveMenus matches entries by
     * ext_id, and findActiveItem by agent id plus ext_id. The list is emptied when the extension
     * list is empty or the personal layout is applied.
     */
    private final List<ActiveItem> activeItems = new ArrayList<>();

    /**
     * Applies a loaded effect to one row. It paints bgColors as a left-to-right gradient on the
     * row's border view, and plays the Lottie JSON only while the active center contact has unread
     * messages. A loop of 0 means loop forever. For example, loop 3 gives loop(false), so the
     * animation plays once.
     */
    void onHttpResponseSuccess(final ActiveItem entity, final int[] bgColors, final int loop, final JSONObject jsonObject) {
        LogUtil.D(TAG, "onHttpResponseSuccess is called with" + loop + ":" + jsonObject);
        final EappContact contact = PersonalActiveCenterLogic.getInstance().getActiveCenterContact();
        // Without an active center contact nothing is drawn, not even the gradient.
        if (null == contact) {
            return;
        }

        if (null != bgColors && bgColors.length != 0) {
            LogUtil.D(TAG, "-------draw bgColors-----");
            GradientDrawable colorGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bgColors);
            colorGradientDrawable.setShape(GradientDrawable.RECTANGLE);
            entity.itemView.findViewById(R.id.v_active_animation_border).setBackgroundDrawable(colorGradientDrawable);
        }

        if (null != jsonObject) {
            LogUtil.D(TAG, "-------set meAnimation value-----");
            final LottieAnimationView tabAnimation = (LottieAnimationView) entity.itemView.findViewById(R.id.tabAnimation);
            if (contact.getMsgUnreadCount() > 0) {
                LogUtil.D(TAG, "-------play tabAnimation and show  as visable-----");
                tabAnimation.setVisibility(View.VISIBLE);
                tabAnimation.loop(loop == 0);
                // The composition is parsed from the JSON string and handed to the listener, which
                // sets it on the view and starts it.
                LottieComposition.Factory.fromJsonString(jsonObject.toString(), new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        tabAnimation.setComposition(composition);
                        tabAnimation.playAnimation();
                        LogUtil.d(TAG, "playAnimation!!!!!");
                    }
                });
            }
        }

        LogUtil.D(TAG, "onHttpResponseSuccess unreadcount:" + contact.getMsgUnreadCount());
        // Ends by syncing the animation visibility of every row with the unread count, not only
        // the row this effect belongs to.
        setAnimationVisible(contact.getMsgUnreadCount() > 0);
    }

    /**
     * Shows and restarts, or hides, the Lottie view on every tracked row. Rows lacking either the
     * animation view or the border view are skipped. The border itself is never hidden here.
     */
    private void setAnimationVisible(boolean bVisiable) {
        LogUtil.D(TAG, "setAnimationVisiable bvisiable:" + bVisiable);
        for (ActiveItem activeExt : activeItems) {
            final LottieAnimationView ivAnimation = (LottieAnimationView) activeExt.itemView.findViewById(R.id.tabAnimation);
            final View vActiveAnimationBorder = activeExt.itemView.findViewById(R.id.v_active_animation_border);
            if (null != ivAnimation && null != vActiveAnimationBorder) {
                if (bVisiable) {
                    ivAnimation.setVisibility(View.VISIBLE);
                    ivAnimation.playAnimation();
                } else {
                    ivAnimation.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Returns the first row whose agent id and ext id both match. An empty or null ext id always
     * yields null, and so does a list with no match.
     */
    private ActiveItem findActiveItem(long appEntityID, String extid) {
        if (TextUtils.isEmpty(extid)) {
            LogUtil.D(TAG, "appEntityID: extid is null" + appEntityID);
            return null;
        }

        for (ActiveItem activeItem : activeItems) {
            if (activeItem.appAgentId == appEntityID && activeItem.ext_id.equals(extid)) {
                LogUtil.D(TAG, "entity.ext_id:" + activeItem.ext_id + ";extId:" + extid);
                return activeItem;
            }
        }
        return null;
    }

    /**
     *
     * 个人中心相关
     *
     */
    private void initActiveMenus() {
        // Extension rows are built only for an authorized corp and while an activity is attached.
        if (!EappManager2.getInstance().isCorpAuthorized()) {
            LogUtil.D(TAG, "corp is no auth!");
            return;
        }

        final Activity activity = getActivity();
        if (null == activity) {
            LogUtil.e(TAG, "getActivity return null");
            return;
        }
        LogUtil.D(TAG, "initPersonalActive!");
        final List<EappExtensionEntity> extList = PersonalActiveCenterLogic.getInstance().getExtensionList();
        // An empty or missing extension list removes every existing row, so an extension withdrawn
        // on the server disappears from the tab.
        if (extList == null || extList.isEmpty()) {
            LogUtil.w(TAG, "ExtList is NULL");
            if (!activeItems.isEmpty()) {
                for (ActiveItem activeItem : activeItems) {
                    menuContainer.removeView(activeItem.itemView);
                }
                activeItems.clear();
            }
            return;
        }
        // 菜单项在容器中的插入位置
        int index = 2;
        for (final EappExtensionEntity appEntity : extList) {
            final ActiveItem active = new ActiveItem();
            final ExtArgs exArgs = appEntity.getExtArgs();
            // The action URL is used as it is, or an empty string when it is empty.
            final String uri = exArgs.getActionUrl();
            final String actionUrl;
            if (!uri.isEmpty()) {
                actionUrl = exArgs.getActionUrl();
            } else {
                actionUrl = "";
            }
            // Only extensions whose point is "me_menu" become rows. The others are skipped before
            // anything is inflated or counted.
            if (!"me_menu".equals(appEntity.getExtPoint())) {
                LogUtil.D(TAG, "MeExt::not a 'me_menu'");
                continue;
            }

            View view = null;
            boolean bExsit = false;
            // An existing row is reused when its ext_id matches, so calling this again updates
            // rows in place instead of adding copies.
            if (!activeItems.isEmpty()) {
                for (ActiveItem activeItem : activeItems) {
                    if (activeItem.ext_id.equals(appEntity.getExtId())) {
                        view = activeItem.itemView;
                        bExsit = true;
                        break;
                    }
                }
            }
            if (view == null || !bExsit) {
                view = activity.getLayoutInflater().inflate(R.layout.me_menu_item, null);
            }

            final TextView name = (TextView) view.findViewById(R.id.active_tv_activename);
            final TextView des = (TextView) view.findViewById(R.id.active_tv_describe);
            String language = getResources().getConfiguration().locale.getLanguage();
            // A language code ending in "zh" uses the plain name and description. Any other
            // language uses the i18n fields. The description is reset to gray here, and
            // updateMenuEffect may turn it red later.
            if (language.endsWith("zh")) {
                name.setText(exArgs.getName());
                des.setText(exArgs.getDesc());
                des.setTextColor(Color.GRAY);
            } else {
                name.setText(exArgs.getI18nName());
                des.setText(exArgs.getI18nDesc());
                des.setTextColor(Color.GRAY);
            }

            String url = exArgs.getIcon();
            final ImageView icon = (ImageView) view.findViewById(R.id.active_iv_icon);
            // A thumbnail is fetched only when there is an icon URL and storage permission.
            // Otherwise the built-in icon is used.
            if (!TextUtils.isEmpty(url) && PermissionHelper.hasStoragePermission(getContext())) {
                HttpImageLoader.getInstance().displayThumbnail(url, icon);
            } else {
                icon.setImageResource(R.drawable.hi_active_personalcenter_icon);
            }

            // On tap, if there is an active center contact, marks its app center as read, then
            // zeroes the unread count in the database and in memory on a background task and posts
            // an UpdateUnreadCountEvent. The tap then always opens the extension's URL as a root
            // web app, with the agent id as the app key.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EappContact contact = PersonalActiveCenterLogic.getInstance().getActiveCenterContact();
                    if (null != contact) {
                        LogUtil.w(TAG, "click-getMsgUnreadCount:" + contact.getMsgUnreadCount());
                        VerifyBoxLogic.getInstance().readAppCenter(AccountManager2.getInstance().getCurrentImid(), contact.getAgentId(),
                                contact.getCorpId(), contact.getLastMsgId());
                        TaskExecutor.getInstance().addTask(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.w(TAG, "set appid db unread count 0:" + contact.getAgentId());
                                EappDao.getInstance().setMsgUnreadCount(contact.getAgentId(), 0);
                                contact.setMsgUnreadCount(0);
                                HiApplication.getInstance().postEvent(new UpdateUnreadCountEvent(contact.getAgentId(),
                                        contact.getAgentId(), 0));
                            }
                        });
                    }

                    LogUtil.I(TAG, "onClick->startActivity->id:" + appEntity.getAgentId() + ":http->" + actionUrl);
                    final Intent intent = new Intent(getContext(), HiAppActivity_.class);
                    final String appKey = String.valueOf(appEntity.getAgentId());
                    intent.putExtra("hi_app_url", actionUrl);
                    intent.putExtra("hiAppKey", appKey);
                    intent.putExtra("is_root", true);
                    intent.putExtra("type", 0);
                    startActivitySafely(intent);
                }
            });

            if (!bExsit) {
                // New rows are inserted from position 2 onward. Because index also advances for
                // reused rows, the order follows the extension list. For example, with three
                // "me_menu" entries the rows sit at positions 2, 3 and 4.
                menuContainer.addView(view, index);
            }

            int display = exArgs.getDisplay();

            active.ext_id = appEntity.getExtId();
            active.itemView = view;
            active.appAgentId = appEntity.getAgentId();
            active.display = display;
            LogUtil.D(TAG, "---display:" + display);
            // Display 0 and 2 start hidden and display 1 starts visible. Other values keep the
            // current visibility. Mode 2 rows are later shown or hidden by the enabled flag in
            // updateMenuEffect.
            if (display == 0 || display == 2) {
                view.setVisibility(View.GONE);
            } else if (display == 1) {
                view.setVisibility(View.VISIBLE);
            }

            // Only new rows get an entry. For a reused row the freshly built record is discarded,
            // and the stored entry keeps its earlier values.
            if (!bExsit) {
                activeItems.add(active);
            }

            String menuDesc = appEntity.getMenuDesc();
            final String menuEffect = appEntity.getMenuEffect();
            final boolean enabled = appEntity.getMenuEnable();
            LogUtil.D(TAG, "UI Init:updateMenuEffect");
            // updateMenuEffect finds the row through findActiveItem, so it must run after the row
            // was added to activeItems above.
            updateMenuEffect(appEntity.getAgentId(), appEntity.getExtId(), menuEffect, menuDesc, enabled);
            index++;
        }
    }

    /**
     * Links one extension, identified by agent id and ext id, to its inflated row and its display
     * mode, so that later updates can find and change the row.
     */
    public static class ActiveItem {
        int display;
        long appAgentId;
        String ext_id;
        View itemView;
    }
}
