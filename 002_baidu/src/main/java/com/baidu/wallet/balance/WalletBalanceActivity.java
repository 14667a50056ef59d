/*
 * Shows the wallet balance screen for the logged-in user. onCreate builds the views; initData then
 * either shows a login prompt or sends the user-info bean request (task id 6). handleResponse
 * fills the available balance, frozen amount, bottom links, top auth tip and password-setup row,
 * while handleFailure routes errors by code to logout, re-login, account normalization, real-name
 * auth, or a toast and finish. Clicks on the charge, withdraw, frozen-amount, login and
 * banner-close views pass through one onClick after a network check. Login, bind card, auth,
 * password setting and any child activity returning RESULT_OK all end in initData, which reloads
 * the page.
 */
package com.baidu.wallet.balance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.apollon.eventbus.EventBus;
import com.baidu.apollon.statistics.PayStatisticsUtil;
import com.baidu.apollon.utils.CheckUtils;
import com.baidu.apollon.utils.DisplayUtils;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.NetworkUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.BaiduWalletServiceController;
import com.baidu.wallet.api.BaiduWalletDelegate;
import com.baidu.wallet.api.ILightappInvokerCallback;
import com.baidu.wallet.api.ILoginBackListener;
import com.baidu.wallet.api.WalletLoginHelper;
import com.baidu.wallet.balance.storage.BalancePrefs;
import com.baidu.wallet.balance.widget.tip.AuthTipView;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.base.datamodel.AccountManager;
import com.baidu.wallet.base.statistics.StatServiceEvent;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.base.widget.clickListener.ReDouAndNetErrClickListener;
import com.baidu.wallet.base.widget.dialog.PromptDialog;
import com.baidu.wallet.base.widget.dialog.PromptTipDialog;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.utils.PassUtil;
import com.baidu.wallet.core.utils.StringUtils;
import com.baidu.wallet.core.utils.WalletGlobalUtils;
import com.baidu.wallet.paysdk.api.BaiduPay;
import com.baidu.wallet.paysdk.api.BaiduPay.IBindCardCallback;
import com.baidu.wallet.paysdk.beans.PayBeanFactory;
import com.baidu.wallet.paysdk.beans.UserInfoBean;
import com.baidu.wallet.paysdk.datamodel.DirectPayContentResponse;
import com.baidu.wallet.paysdk.storage.PayDataCache;
import com.baidu.wallet.rnauth.RNAuthCallBack;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for the content rows. It is also the IBindCardCallback
 * passed to PasswordController when the user starts setting a payment password, so onChangeSucceed
 * refreshes the page after that flow.
 */
public class WalletBalanceActivity extends BeanActivity implements View.OnClickListener,
        BaiduPay.IBindCardCallback {

    /**
     * Tag under which initData requests the user-info bean and under which onDestroy removes all
     * beans.
     */
    private static final String BEAN_TAG = "WalletBalanceActivity";

    // 可用余额
    private TextView mCanAmount;

    private ImageView mBalanceCashBackDetail;

    // 底部返现張目（会员等级和账户余额）
    private LinearLayout mBalanceCashBackTotal;

    // 虚拟账户提示
    private TextView mVirtualAmountTips;

    private ImageView mBalanceInfoImg;

    /**
     * Row that is visible only when the frozen amount is above zero; tapping it opens the
     * frozen-amount dialog.
     */
    private View mBalanceAccountLayout;

    // 提现布局
    private View mWithdrawLayout;

    private View mHistoryLayout;

    private View mBalanceChargeLayout;

    /**
     * Dialog id used by onCreateDialog, onPrepareDialog and onClick for the frozen-amount
     * explanation.
     */
    private static final int DIALOG_TIP_VIRTUAL_AMOUNT = 0xFFFF;

    /**
     * Dialog id for the prompt that asks for a payment password before withdrawing; its message is
     * taken from mDialogMsg at prepare time.
     */
    private static final int DIALOG_WITHDRAW_NO_PWD = 0xFFFD;

    /**
     * Frozen amount as the string returned by fen2Yuan, set in initVirtualBalance and read when
     * the frozen-amount dialog is prepared.
     */
    private String virtualAmount;

    /**
     * Close button of the top banner; a click only clears the pop-recv preference.
     */
    private ImageButton mIbX;

    /**
     * True only when onCreate finds the flag that onSaveInstanceState wrote, i.e. the activity is
     * being rebuilt from saved state.
     */
    private boolean isActivityRecycled;

    private ScrollView mContentView;

    private LinearLayout mUnLoginLayout;

    private Button mLoginBtn;

    private TextView mUnLoginTips;

    /**
     * Preferences file in which handleResponse stores the receive time per login name.
     */
    public static final String SHARED_PREFERENCE_NAME = "shared_data";

    /**
     * Key prefix; the full key is prefix + "_" + login_name, so login name "abc" gives
     * "recv_time_abc".
     */
    private static final String RECV_TIME = "recv_time";

    private FrameLayout mTopTipLayout;

    private LinearLayout mSetPwdLayout;

    private TextView mSetPwdTv;

    /**
     * Held in a field so its button listeners can dismiss the same instance they belong to.
     */
    private PromptDialog thirdLoginTipDialog;

    /**
     * Request codes for startActivityForResult; onActivityResult does not check them and reloads
     * on RESULT_OK for either one.
     */
    public static final int REQUEST_BALANCE_CHARGE = 101;

    public static final int REQUEST_WITHDRAWBALANCE = 102;

    public static final String BALANCE_TIP = "balanceatip";

    public static final String BALANCE_FIRST = "1";

    public static final String BANKCARD_FIRST = "2";

    /**
     * Written to preferences in handleResponse, and only when it is not null.
     */
    private String mRecvTime;

    /**
     * Reflects the last successful response; it starts false, so a withdraw tap before any
     * response shows the set-password prompt instead of opening the withdraw screen.
     */
    private boolean mHasMobilePwd = false;

    /**
     * EventBus key used both for the sticky registration in onCreate and for unregistering in
     * onDestroy.
     */
    public static final String H5BanlanceCallback = "H5Balance";

    /**
     * H5 caller's callback taken from an event object; it is answered with code 0 and an empty
     * string on back press.
     */
    private ILightappInvokerCallback mH5Callback;

    /**
     * Set whenever a password-setting flow is started with this activity as callback, so onDestroy
     * clears PasswordController's bind-card callback only when this screen may have installed it.
     */
    private boolean mShouldCleanBindCardCallback = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置内容
        setContentView(ResUtils.layout(mAct, "wallet_balance_main"));

        // The title is passed as a resource name and resolved by the base class; the override
        // below adds the detail button.
        initHomeActionBar("bd_wallet_account_balance");

        // The key exists only if onSaveInstanceState ran earlier, so a fresh launch keeps the
        // default false.
        if (savedInstanceState != null) {
            isActivityRecycled = savedInstanceState.getBoolean("isActivityBankgroud", false);
        }

        PassUtil.onCreate();

        // initView must run before initData, because initData toggles mContentView and
        // mUnLoginLayout and attaches the login listener to views found there.
        initView();

        initData();

        // Registered with the same key that onDestroy unregisters; delivery is requested on the
        // main thread because the handler only stores a field that the back-press path reads.
        EventBus.getInstance().registerSticky(this, H5BanlanceCallback, 0,
                EventBus.ThreadMode.MainThread);

    }

    /**
     * Resolves every view by resource name through ResUtils and attaches this activity as listener
     * to the charge, cash-back, frozen-amount, withdraw and banner-close views. The login button
     * gets its listener only in initData's logged-out branch.
     */
    private void initView() {
        mContentView = (ScrollView) findViewById(ResUtils.id(mAct, "content"));

        mUnLoginLayout = (LinearLayout) findViewById(ResUtils.id(mAct,
                "bd_wallet_unlogin_layout"));
        mLoginBtn = (Button) findViewById(ResUtils.id(mAct,
                "bd_wallet_balance_loginbtn"));
        mUnLoginTips = (TextView) findViewById(ResUtils.id(mAct,
                "bd_wallet_empty_view_tip"));
        mUnLoginTips.setText(ResUtils.getString(mAct, "bd_wallet_unlogin_tip"));

        // 余额充值
        mBalanceChargeLayout = findViewById(ResUtils.id(mAct,
                "bd_wallet_balance_pay_item_layout"));

        mBalanceChargeLayout.setOnClickListener(this);
        // 账户余额
        mCanAmount = (TextView) findViewById(ResUtils.id(mAct,
                "bd_wallet_balance"));

        mBalanceCashBackDetail = (ImageView) findViewById(ResUtils
                .id(mAct, "bd_wallet_balance_cash_back_details_img"));

        mBalanceCashBackTotal = (LinearLayout) findViewById(ResUtils
                .id(mAct, "bd_wallet_balance_cash_back_total_layout"));
        mBalanceCashBackTotal.setOnClickListener(this);
        // 虚拟账户TIPS
        mVirtualAmountTips = (TextView) findViewById(ResUtils.id(mAct,
                "bd_wallet_balance_virtual_account"));

        mBalanceInfoImg = (ImageView) findViewById(ResUtils.id(mAct,
                "bd_wallet_balance_info_img"));
        mBalanceAccountLayout = findViewById(ResUtils.id(mAct,
                "bd_wallet_balance_virtual_account_layout"));
        mBalanceAccountLayout.setOnClickListener(this);
        // 提现布局
        mWithdrawLayout = findViewById(ResUtils.id(mAct,
                "bd_wallet_fetchcash_to_bankcard_item_layout"));
        mWithdrawLayout.setOnClickListener(this);

        mIbX = (ImageButton) findViewById(ResUtils.id(mAct,
                "wallet_pay_pp_top_banner_ib"));
        mIbX.setOnClickListener(this);

        mTopTipLayout = (FrameLayout) findViewById(ResUtils.id(mAct, "wallet_balance_top_tip_layout"));
        mSetPwdLayout = (LinearLayout) findViewById(ResUtils.id(mAct,
                "set_pwd_layout"));
        mSetPwdTv = (TextView) findViewById(ResUtils.id(mAct,
                "bd_wallet_balance_set_pwd_tips_click"));

        // The inline "set password" link starts the same password flow as the dialogs and flags
        // the callback for cleanup in onDestroy.
        mSetPwdTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PasswordController.getPassWordInstance().setPasswdByUser(mAct,
                        WalletBalanceActivity.this);
                mShouldCleanBindCardCallback = true;
            }
        });

    }

    /**
     * Logged out: shows only the login layout and returns without sending a request. Logged in:
     * shows a progress dialog with id -1 and executes the user-info bean, whose result arrives in
     * handleResponse or handleFailure with task id 6. Many flows call this again to refresh, and
     * each call builds and runs a new bean under BEAN_TAG.
     */
    private void initData() {
        if(!WalletLoginHelper.getInstance().isLogin()) {
            mContentView.setVisibility(View.GONE);
            mUnLoginLayout.setVisibility(View.VISIBLE);
            // The only place the login button gets a listener, so it reacts only after a
            // logged-out load.
            mLoginBtn.setOnClickListener(this);
            return;
        }
        mContentView.setVisibility(View.VISIBLE);
        mUnLoginLayout.setVisibility(View.GONE);
        if (WalletLoginHelper.getInstance().isLogin()) {
            boolean popRecv = BalancePrefs.isPopRecv(mAct);
            if (popRecv && WalletLoginHelper.getInstance().getLoginData() != null) {
            }

            // Cleared on every logged-in load, so a pending pop-recv flag is consumed by the first
            // load after it is set.
            BalancePrefs.setPopRecv(mAct, false);
        }

        // Every branch of handleResponse and most branches of handleFailure dismiss this same id
        // -1.
        WalletGlobalUtils.safeShowDialog(mAct, -1, "");
        // Bean id 6 matches the taskId that handleResponse and handleFailure check.
        UserInfoBean bean = (UserInfoBean) PayBeanFactory.getInstance().getBean(mAct,
                6, BEAN_TAG);
        bean.setResponseCallback(this);
        String prod = "32";
        bean.setCheckPrePassSign(1, prod);
        bean.execBean();
    }

    /**
     * Starts an initiative bind-card flow with its own anonymous callback rather than the
     * activity's; success toasts and reloads, failure leaves the screen unchanged.
     */
    private void gotoBindCard() {
        IBindCardCallback callBack = new IBindCardCallback() {
            @Override
            public void onChangeSucceed(String msg) {
                GlobalUtils.toast(mAct,
                        ResUtils.getString(mAct, "wallet_base_bind_success"));
                // 绑卡成功后需重现刷新
                initData();
            }

            @Override
            public void onChangeFailed(String msg) {
            }
        };
        BaiduPay.getInstance().bindCard(mAct, callBack,
                BeanRequestCache.BindCategory.Initiative, 1, "", null,
                null, null, false, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that state was saved, so the next onCreate sets isActivityRecycled.
        outState.putBoolean("isActivityBankgroud", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any child that returns RESULT_OK triggers a reload whatever the request code, so
        // finishing a charge or a withdrawal both refresh the balance; a canceled result keeps the
        // current data.
        if (resultCode == Activity.RESULT_OK) {
            initData();
        }
    }

    @Override
    public void initHomeActionBar(String title) {
        super.initHomeActionBar(title);
        BdActionBar titleBar = (BdActionBar) this
                .findViewById(ResUtils.id(getActivity(), "bdactionbar"));
        // Adds a text button on the right of the action bar that opens the transaction list; it
        // uses ReDouAndNetErrClickListener instead of this activity's onClick.
        titleBar.setRightImgZone2NotifyText(ResUtils.getString(mAct, "wallet_balance_detail_bt"));

        titleBar.setRightImgZone2NotifyClickListener(new ReDouAndNetErrClickListener() {
            @Override
            public void doClick(View v) {
                Intent in = new Intent();
                in.setClass(mAct, BalanceTransActivity.class);
                startActivity(in);
            }
        });
    }

    /**
     * Runs each time a dialog is shown, so text is filled from the fields current at that moment.
     * Ids 3 and DIALOG_WITHDRAW_NO_PWD both start the password flow with this activity as
     * callback, set the cleanup flag and dismiss their own id.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (id == DIALOG_TIP_VIRTUAL_AMOUNT) {
            PromptTipDialog mDialog = (PromptTipDialog) dialog;
            // The title template's placeholder receives virtualAmount as computed by the last
            // initVirtualBalance.
            mDialog.setTitleMessage(String.format(
                    ResUtils.getString(mAct, "bd_wallet_balance_virtual_amount_dialog_title"),
                            virtualAmount));
            mDialog.setMessage(ResUtils.getString(mAct, "bd_wallet_balance_virtual_amount_dialog_tips"));
        } else if (id == 3) {
            PromptDialog mDialog = (PromptDialog) dialog;
            mDialog.setMessage(ResUtils.getString(mAct, "bd_wallet_balance_pwd_setting_tip"));
            mDialog.setPositiveBtn(
                    ResUtils.getString(mAct, "bd_wallet_balance_setting_rightnow"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            PasswordController.getPassWordInstance().setPasswdByUser(mAct,
                                    WalletBalanceActivity.this);
                            mShouldCleanBindCardCallback = true;
                            // Dismisses the dialog by the same id it was shown with.
                            WalletGlobalUtils.safeDismissDialog(mAct, 3);
                        }
                    });
        } else if (id == DIALOG_WITHDRAW_NO_PWD) {
            PromptDialog mDialog = (PromptDialog) dialog;
            // onClick assigns mDialogMsg just before showing this dialog, so the text matches that
            // click.
            mDialog.setMessage(mDialogMsg);


            mDialog.setPositiveBtn(ResUtils.getString(mAct, "bd_wallet_withdraw_setpassword"),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordController.getPassWordInstance().setPasswdByUser(mAct,
                            WalletBalanceActivity.this);
                    mShouldCleanBindCardCallback = true;
                    WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_WITHDRAW_NO_PWD);
                }
            });

        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Only the frozen-amount id gets a PromptTipDialog here; other ids come from the superclass,
     * and onPrepareDialog casts ids 3 and DIALOG_WITHDRAW_NO_PWD to PromptDialog.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        if (id == DIALOG_TIP_VIRTUAL_AMOUNT) {
            return new PromptTipDialog(mAct);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onDestroy() {
        BalancePrefs.release(mAct);
        // Removes every bean created under BEAN_TAG, including those from repeated initData calls.
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        // The bind-card callback is cleared only if this screen started a password flow; otherwise
        // a callback set elsewhere is left alone.
        if (mShouldCleanBindCardCallback) {
            PasswordController.getPassWordInstance().clearBindCardCallback();
        }
        EventBus.getInstance().unregister(this, H5BanlanceCallback);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // Checked before anything else, so with no network every tap, including login and banner
        // close, only shows a toast.
        if (!NetworkUtils.isNetworkAvailable(mAct)) {
            GlobalUtils.toast(mAct, ResUtils.getString(mAct, "ebpay_no_network"));
            return;
        }
        Intent in = new Intent();

        if (v == mBalanceChargeLayout) {
            // Charge, withdraw and history are guarded against fast double taps; the
            // frozen-amount, login and close taps are not.
            if (!CheckUtils.isFastDoubleClick()) {
                in.setClass(mAct, BalanceChargeActivity.class);
                startActivityForResult(in, REQUEST_BALANCE_CHARGE);
            }
        } else if (v == mWithdrawLayout) {
            if (!CheckUtils.isFastDoubleClick()) {
                // Uses the password state from the last response to decide between the
                // set-password prompt and the withdraw screen.
                if(!mHasMobilePwd) {
                    mDialogMsg = ResUtils.getString(mAct, "bd_wallet_withdraw_no_password");
                    WalletGlobalUtils.safeShowDialog(mAct, DIALOG_WITHDRAW_NO_PWD, "");
                } else {
                    in.setClass(mAct, WithdrawBalanceToBankActivity.class);
                    startActivityForResult(in, REQUEST_WITHDRAWBALANCE);
                }
            }
        } else if (v == mHistoryLayout) {
            if (!CheckUtils.isFastDoubleClick()) {
                in.setClass(mAct, BalanceTransActivity.class);
                startActivity(in);
            }
        } else if (v == mBalanceAccountLayout) {
            WalletGlobalUtils.safeShowDialog(mAct, DIALOG_TIP_VIRTUAL_AMOUNT, "");
        } else if(v == mLoginBtn) {
            // Login success reloads the page; failure keeps the logged-out layout as it is.
            WalletLoginHelper.getInstance().login(new ILoginBackListener() {
                @Override
                public void onSuccess(int i, String s) {
                    initData();
                }

                @Override
                public void onFail(int i, String s) {

                }
            });
        } else if(v == mIbX) {

            BalancePrefs.setPopRecv(mAct, false);
            return;
        }
    }

    /**
     * Order matters: initBottomView may make mBalanceCashBackTotal visible, and initMobilePwdView
     * then hides it again when the user has no payment password. Swapping the two calls would show
     * the cash-back row to users without a password.
     */
    private void resetViewData(final DirectPayContentResponse response) {
        initBalanceView(response);
        initBottomView(response);
        initVirtualBalance(response);
        initTopTip(response);
        initMobilePwdView(response);
    }

    private void initBalanceView(DirectPayContentResponse response) {
        if (mCanAmount != null) {
            // can_amount is passed through fen2Yuan and shown as that string.
            mCanAmount.setText(String.valueOf(StringUtils.fen2Yuan(response.user.account.can_amount)));
        }
    }

    /**
     * Besides toggling the set-password row, this stores the flag that the withdraw click reads.
     */
    private void initMobilePwdView(DirectPayContentResponse response) {
        if(response.user.hasMobilePwd()) {
            mSetPwdLayout.setVisibility(View.GONE);
            mHasMobilePwd = true;
        } else {
            mSetPwdLayout.setVisibility(View.VISIBLE);
            mBalanceCashBackTotal.setVisibility(View.GONE);
            mHasMobilePwd = false;
        }
    }

    /**
     * Rebuilds the bottom row from scratch on each load, since removeAllViews prevents duplicates
     * after repeated refreshes. The stark entry needs both a non-empty message and a nonzero
     * stark_account_level. For example, an empty totalBackContent plus stark message "x" at level
     * 0 leaves both views null, so the final else hides the row.
     */
    private void initBottomView(DirectPayContentResponse response) {
        String totalBackContent = response.user.getTotalBackContent();
        String starkBalanceMsg = response.user.stark_balance_msg;
        // Cleared before the early return too, so a hidden row never keeps entries from an earlier
        // response.
        mBalanceCashBackTotal.removeAllViews();
        if(TextUtils.isEmpty(totalBackContent) && TextUtils.isEmpty(starkBalanceMsg)) {
            mBalanceCashBackTotal.setVisibility(View.GONE);
            return;
        }
        TextView totalTv = null;
        if(!TextUtils.isEmpty(totalBackContent)) {
            totalTv = (TextView)LayoutInflater.from(getActivity()).
                    inflate(ResUtils.layout(mAct, "wallet_base_layout_chargebtns"), null);
            totalTv.setText(totalBackContent);
            totalTv.setOnClickListener(new ReDouAndNetErrClickListener() {
                @Override
                public void doClick(View v) {
                    BaiduWalletServiceController.getInstance().gotoWalletService
                            (getActivity(), "8192", null);
                }
            });
        }
        TextView starkTv = null;
        if(!TextUtils.isEmpty(starkBalanceMsg) && response.user.stark_account_level != 0) {
            starkTv = (TextView)LayoutInflater.from(getActivity()).
                    inflate(ResUtils.layout(mAct, "wallet_base_layout_chargebtns"), null);
            starkTv.setText(starkBalanceMsg);
            starkTv.setOnClickListener(new ReDouAndNetErrClickListener() {
                @Override
                public void doClick(View v) {
                    // open h5 页面
                    PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_STARK_BALANCE_QUOTA);
                    BaiduWalletDelegate.getInstance().openH5Module(
                            mAct, "https://www.pay.example/content/mywallet/accountrank/index.html?hideShare=1", true);
                }
            });
        }
        if(totalTv != null && starkTv != null) {
            mBalanceCashBackTotal.addView(totalTv);
            View view = new View(mAct);
            // The separator is 1 px wide and 14 dp tall, placed between the two entries only when
            // both exist.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, DisplayUtils.dip2px(getActivity(), 14.0f));
            view.setLayoutParams(params);
            view.setBackgroundColor(ResUtils.getColor(getActivity(), "wallet_base_separateColor"));
            mBalanceCashBackTotal.addView(view);
            mBalanceCashBackTotal.addView(starkTv);
            mBalanceCashBackTotal.setVisibility(View.VISIBLE);
        } else if(totalTv != null) {
            mBalanceCashBackTotal.addView(totalTv);
            mBalanceCashBackTotal.setVisibility(View.VISIBLE);
        } else if(starkTv != null) {
            mBalanceCashBackTotal.addView(starkTv);
            mBalanceCashBackTotal.setVisibility(View.VISIBLE);
        } else {
            // Reached when the stark message is non-empty but the level is 0 and there is no
            // total-back text.
            mBalanceCashBackTotal.setVisibility(View.GONE);
        }
    }

    /**
     * virtualAmount is updated even when the tip views are missing, so the dialog still gets the
     * latest value. A fen2Yuan result that is not a decimal number makes the BigDecimal
     * constructor throw NumberFormatException.
     */
    private void initVirtualBalance(DirectPayContentResponse response) {
        this.virtualAmount = StringUtils.fen2Yuan(response.user.account.virtual_amount);
        // 虚拟账户冻结
        if (mVirtualAmountTips != null && mBalanceInfoImg != null) {
            BigDecimal vAmountBig = new BigDecimal(StringUtils.fen2Yuan(response.user.account.virtual_amount));
            boolean v = vAmountBig.doubleValue() > 0;
            if (v) {
                mBalanceAccountLayout.setVisibility(View.VISIBLE);
                mVirtualAmountTips.setText(String.format(ResUtils.getString(mAct,
                        "bd_wallet_balance_freeze_account_tips"), this.virtualAmount));
            } else {
                // INVISIBLE rather than GONE, so the row keeps its layout space when there is no
                // frozen amount.
                mBalanceAccountLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Clears old tips first, then adds one AuthTipView when stark_auth_msg is non-empty. A tap
     * goes to bind card only when the level is 0 and auth_status is 3 or more; everything else
     * goes to real-name auth. For example, level 0 with status 3 binds a card, level 0 with status
     * 2 authenticates, and level 1 with any status authenticates.
     */
    private void initTopTip(final DirectPayContentResponse response) {
        mTopTipLayout.removeAllViews();
        if (!TextUtils.isEmpty(response.user.stark_auth_msg)) {
            mTopTipLayout.setVisibility(View.VISIBLE);
            AuthTipView tipView = new AuthTipView(getActivity(), response.user.stark_auth_msg);
            tipView.setOnTipClickListener(new ReDouAndNetErrClickListener() {
                @Override
                public void doClick(View v) {
                    if (response.user.stark_account_level == 0 && response.user.auth_status >= 3) {
                        // 绑卡
                        PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_STARK_ADD_CARD);
                        gotoBindCard();
                    } else {
                        // 实名认证
                        PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_STARK_AUTH);
                        // Real-name auth starts with empty params here; status 0 reloads the page,
                        // and any other status toasts resultStr and keeps the screen open.
                        BaiduWalletDelegate.getInstance().doRNAuth(mAct, new HashMap<String, String>(), new RNAuthCallBack() {
                            @Override
                            public void onRNAuthResult(int statusCode, String resultStr) {
                                if(statusCode == 0) {
                                    // 认证成功刷新界面
                                    initData();
                                } else {
                                    GlobalUtils.toast(mAct, resultStr);
                                }
                            }
                        });

                    }

                }
            });
            mTopTipLayout.addView(tipView.createAdapterView(getActivity()));
        } else {
            mTopTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only task 6 is handled here; other tasks go to the superclass. Every error code for task 6
     * either finishes the activity or hands off to a flow that ends in initData or finish, so the
     * screen is never left with stale data and no way out.
     */
    @Override
    public void handleFailure(int taskId, int errCode, String errMsg) {
        if (taskId == 6) {
            if (errCode == 5003) {
                // 登录失效，退出登录
                WalletGlobalUtils.safeDismissDialog(mAct,
                        -1);
                WalletLoginHelper.getInstance().handlerWalletError(
                        5003);
                // Logout uses the application context, so it does not depend on this activity,
                // which is finished right after.
                AccountManager.getInstance(mAct.getApplicationContext())
                        .logout();
                WalletGlobalUtils.safeDismissDialog(mAct, -1);
                if(!TextUtils.isEmpty(errMsg)) {
                    GlobalUtils.toast(mAct, errMsg);
                }
                finish();

            } else if(errCode == 5099){
                WalletGlobalUtils.safeDismissDialog(mAct,
                        -1);
                // A new dialog is built on each failure with this code; positive calls login(),
                // which reloads on success and finishes on failure, and negative finishes at once.
                thirdLoginTipDialog = new PromptDialog(mAct.getActivity());
                thirdLoginTipDialog.setTitleText(ResUtils.getString(mAct.getActivity(), "bd_wallet_base_third_login_title"));
                thirdLoginTipDialog.setMessage(errMsg);
                thirdLoginTipDialog.setPositiveBtn(ResUtils.getString(mAct.getActivity(), "bd_wallet_base_third_login_positive"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                thirdLoginTipDialog.dismiss();
                                login();
                            }
                        });
                thirdLoginTipDialog.setNegativeBtn(ResUtils.getString(mAct.getActivity(), "bd_wallet_base_third_login_negative"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                thirdLoginTipDialog.dismiss();
                                mAct.finish();
                            }
                        });
                thirdLoginTipDialog.show();
            } else if(errCode == 100035
                    || errCode == 100036){
                WalletGlobalUtils.safeDismissDialog(mAct,
                        -1);
                // Code 100035 passes type 1 and 100036 passes type 2 to passNormalized.
                int type = 1;
                if(errCode == 100036) {
                    type = 2;
                }
                PassUtil.passNormalized(getActivity(), errMsg, type, new PassUtil.PassNormalize(){
                    @Override
                    public boolean onNormalize(Context ctx, int type, Map<String, String> results) {
                        if (super.onNormalize(ctx, type, results)) {
                            initData();
                        } else {
                            // 中途退出
                            WalletBalanceActivity.this.finish();
                        }
                        // Both outcomes return false after acting: successful normalization
                        // reloads the page, and anything else finishes the activity.
                        return false;
                    }
                });
            } else if(errCode == 5140
                    || errCode == 5139) {
                //实名弹出认证
                Map<String, String> params = new HashMap<String, String>();
                params.put("sdk_from", "4096");
                // Code 5140 sends service_type "9" and 5139 sends "0", always with sdk_from
                // "4096".
                String serviceType = "0";
                if(errCode == 5140) {
                    serviceType = "9";
                }
                params.put("service_type", serviceType);
                BaiduWalletDelegate.getInstance().doRNAuth(mAct, params, new RNAuthCallBack() {
                    @Override
                    public void onRNAuthResult(int statusCode, String resultStr) {
                        if(statusCode == 0) {
                            // 认证成功刷新界面
                            WalletBalanceActivity.this.initData();
                        } else {
                            // Unlike the top-tip auth, a failed or canceled auth here closes the
                            // screen, because there is no data to show.
                            WalletBalanceActivity.this.finish();
                        }
                    }
                });
            } else {
                WalletGlobalUtils.safeDismissDialog(mAct, -1);
                if(!TextUtils.isEmpty(errMsg)) {
                    GlobalUtils.toast(mAct, errMsg);
                }
                // Any other error code toasts the message if present and closes the screen.
                finish();
            }

        } else {
            super.handleFailure(taskId, errCode, errMsg);
        }
    }

    @Override
    public void handleResponse(int taskId, Object response, String errMsg) {
        // Only task 6 is handled; the progress dialog is dismissed even when the response is
        // incomplete, and in that case the views keep their previous content.
        if (taskId == 6) {
            WalletGlobalUtils.safeDismissDialog(mAct,
                    -1);
            DirectPayContentResponse res = (DirectPayContentResponse) response;
            if (res != null && res.user != null && res.user.account != null) {
                // Runs before resetViewData, so the views show the fields as they stand after
                // decrypt.
                res.user.decrypt();

                resetViewData(res);

                // Pending values are promoted to saved ones only when positive and then reset to
                // 0, so each is committed once. For example, a pending rlt of 5 is saved, pending
                // becomes 0, and the next response saves nothing.
                long rlt = BalancePrefs.getPendingRlt(mAct);
                long ex = BalancePrefs.getPendingEx(mAct);
                if (rlt > 0) {
                    BalancePrefs.saveRlt(mAct, rlt);
                }
                if (ex > 0) {
                    BalancePrefs.saveEx(mAct, ex);
                }
                BalancePrefs.setPendingRlt(mAct, 0);
                BalancePrefs.setPendingEx(mAct, 0);

                // An empty create time keeps the previously stored value.
                if (!TextUtils.isEmpty(res.user.account.recv_create_time)) {
                    BalancePrefs.setRecvCreateTime(mAct, res.user.account.recv_create_time);
                }

                if (mRecvTime != null) {
                    SharedPreferences prefs = mAct.getSharedPreferences(
                            SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);

                    String key = RECV_TIME + "_" + res.user.login_name;
                    // commit() writes synchronously on the main thread, under the
                    // login-name-specific key.
                    prefs.edit().putString(key, mRecvTime).commit();
                }

            }

        }
    }

    /**
     * Leaves the top area in the same state initTopTip produces when there is no auth message.
     */
    private void hideTopTipView() {
        mTopTipLayout.removeAllViews();
        mTopTipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; the H5 caller is then told the result, always code 0 with
        // an empty string.
        super.onBackPressed();
        if (mH5Callback != null) {
            mH5Callback.onResult(0, "");
        }
    }

    /**
     * A null event is ignored; the event object is cast to ILightappInvokerCallback, so a
     * different type posted under this key would throw ClassCastException.
     */
    public void onModuleEvent(EventBus.Event event) {
        if (event != null) {
            mH5Callback = (ILightappInvokerCallback) event.mEventObj;
        }
    }

    /**
     * Used by the third-party-login dialog; unlike the login button, a failed login here closes
     * the screen.
     */
    private void login() {
        WalletLoginHelper.getInstance().login(new ILoginBackListener() {
            @Override
            public void onSuccess(int i, String s) {
                initData();
            }

            @Override
            public void onFail(int i, String s) {
                mAct.finish();
            }
        });
    }

    /**
     * Called by PasswordController because this activity was passed as its callback. The cache is
     * marked as having a password before the reload, and the new response also updates
     * mHasMobilePwd.
     */
    @Override
    public void onChangeSucceed(String msg) {
        // 设置支付密码需要重新刷新界面
        PayDataCache.getInstance().setHasPwd();
        initData();
    }

    /**
     * A failed or canceled password change leaves the page and mHasMobilePwd as they are.
     */
    @Override
    public void onChangeFailed(String msg) {

    }

}
