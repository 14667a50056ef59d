/*
 * Runs a screen that withdraws account balance to a bound bank card. On every resume it queries
 * withdraw info and cards (bean 8), then fills the card selector, limits and tips from the
 * response, and checks the typed amount as it changes against the smaller of the server's
 * remaining quota and the available balance. Pressing the withdraw button first sends a pre-check
 * (bean 17). Its response may open an audit or auth-level dialog; otherwise handleWithdraw either
 * caches a WithdrawRequest and opens the password screen, or starts card binding when no usable
 * card exists. After a bind, the info query reruns and mDirectWithdraw makes handleResponse go
 * straight on to the password screen. The flow ends when an ev_withdraw_exit event arrives, which
 * sets RESULT_OK and finishes; handleQueryInfo and refreshUI write the shared state that the text
 * watcher and click handlers read.
 */
package com.baidu.wallet.balance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.apollon.base.widget.NetImageView;
import com.baidu.apollon.eventbus.EventBus;
import com.baidu.apollon.statistics.PayStatisticsUtil;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.BaiduWalletServiceController;
import com.baidu.wallet.api.BaiduWalletDelegate;
import com.baidu.wallet.balance.beans.BalanceBeanFactory;
import com.baidu.wallet.balance.beans.e;
import com.baidu.wallet.balance.beans.f;
import com.baidu.wallet.balance.datamodel.StartWithdrawResponse;
import com.baidu.wallet.base.controllers.PasswordController;
import com.baidu.wallet.base.statistics.StatServiceEvent;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.base.widget.BdMenu;
import com.baidu.wallet.base.widget.BdMenuItem;
import com.baidu.wallet.base.widget.BdMenuItem.OnItemClickListener;
import com.baidu.wallet.base.widget.CustomerServiceMenu;
import com.baidu.wallet.base.widget.LinkNoScrollMovementMethod;
import com.baidu.wallet.base.widget.PluginEditText;
import com.baidu.wallet.base.widget.dialog.PromptDialog;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.beans.BeanRequestCache;
import com.baidu.wallet.core.beans.BeanRequestCache.BindCategory;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.StringUtils;
import com.baidu.wallet.core.utils.WalletGlobalUtils;
import com.baidu.wallet.paysdk.api.BaiduPay.IBindCardCallback;
import com.baidu.wallet.paysdk.api.BindCardEntry;
import com.baidu.wallet.paysdk.api.BindCardEntry.OnReturn;
import com.baidu.wallet.paysdk.beans.UserInfoBean;
import com.baidu.wallet.paysdk.datamodel.BindFastRequest;
import com.baidu.wallet.paysdk.datamodel.WithdrawInfoResponse;
import com.baidu.wallet.paysdk.datamodel.WithdrawInfoResponse.FastPayCardInfo;
import com.baidu.wallet.paysdk.datamodel.WithdrawRequest;
import com.baidu.wallet.paysdk.ui.BankCardDialog;
import com.baidu.wallet.paysdk.ui.BankCardDialog.CardDisplayInfo;
import com.baidu.wallet.paysdk.ui.PwdPayActivity;
import com.baidu.wallet.paysdk.ui.WebViewActivity;
import com.baidu.wallet.rnauth.RNAuthCallBack;
import com.baidu.wallet.utils.AccessibilityUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现页面
 */
public class WithdrawBalanceToBankActivity extends BeanActivity implements OnClickListener {
    /**
     * Tag used when getting beans from the factory, by onDestroy to remove every bean created
     * under it, and as the log tag in the menu listener.
     */
    private static final String BEAN_TAG = "WithdrawBalanceToBankActivity";

    /**
     * Styles accepted by setIndicator: RIGHT and DOWN pick an arrow drawable, and NULL hides the
     * indicator.
     */
    private static final int RIGHT = 0;
    private static final int DOWN = 1;
    private static final int NULL = 2;

    private ImageView mClearInput;

    private LinearLayout mWithDrawListBankCard;

    private TextView mWithdrawAll, mBankCardType, mBankCardBankName, mBankCardNum;

    private Button mWithdrawBtn;

    private PluginEditText mHowMuchWithdraw;

    private TextView mBannerText;

    private TextView mTimeTipTextView;

    /**
     * Latest withdraw-info response. It is replaced on each bean-8 success, saved in
     * onSaveInstanceState and restored in onCreate; many handlers check it for null because the
     * query is asynchronous.
     */
    private WithdrawInfoResponse mWithdrawInfoResponse;

    /**
     * Amount in yuan as typed. It is set only when the text watcher accepts the input, and it is
     * converted to fen before both the pre-check and the withdraw request.
     */
    private String mWithdrawAmount;

    /**
     * Display strings for bound cards, appended in handleQueryInfo; the card-area click only
     * checks that it is non-empty before opening the chooser.
     */
    private final List<String> mBondCardElements = new ArrayList<String>();

    /**
     * Cards from the last response, in server order; a non-negative index returned by the chooser
     * dialog indexes into this list.
     */
    private List<FastPayCardInfo> mBankList = new ArrayList<FastPayCardInfo>();

    /**
     * Card used for the withdraw: handleQueryInfo picks the first supported card, and the chooser
     * dialog can replace it.
     */
    private FastPayCardInfo mSelectedCard;

    private TextView mSelBankIndirector;

    private TextView mWithdrawAmountTV;

    private UserInfoBean mUserInfoBean;

    /**
     * Effective limit in yuan, the smaller of the server quota and the balance once refreshUI has
     * run; the initial 2000 applies only before the first response.
     */
    private float mWithdrawUserQuota = 2000;

    /**
     * Remaining quota from the server, in yuan. When it exceeds the balance, over-limit input is
     * reported as exceeding the balance rather than the quota.
     */
    private float mWithdrawQuotaFromServer = 2000;// 超过后 提示用户提升额度

    private View mBannerLayout;

    NetImageView mSelBankIcon;

    /**
     * Message shown by the offline dialog, taken from the error text of a failed info query.
     */
    public String mDialogMsg;

    /**
     * 用户可用余额（元）
     */
    private float mUserAmount = 0;

    private BdMenu mBdMenu;

    private String mCustomerServiceUrl;

    private TextView mUserQuaTaTipsView;

    /**
     * Last text in the amount field, restored by refreshUI so that a re-query keeps the user's
     * input.
     */
    public String mLastHowMuch = "";

    private RelativeLayout bankcardLayout;

    private LinearLayout noEnableCardLL;

    private TextView noEnableCardTV;

    public ImageView mAddCardIMG;

    //提现请求开关，是否直接进入提现
    private boolean mDirectWithdraw = false;

    /**
     * Holds HAS_ENABLE_CARD, NO_ENABLE_CARD or NO_BANK_CARD from the last response; handleWithdraw
     * starts binding unless it equals HAS_ENABLE_CARD.
     */
    private int mBindcardStates = 0;

    /**
     * Dialog ids passed to safeShowDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_OFFLINE = 0xfff0;

    private static final int DIALOG_WITHDRAW_QUOTA_INFO = 0xffef;

    private static final int DIALOG_BANK_CARD_CHOOSE = 0xfff2;

    //已在白名单的用户，但是还没有身份认证
    private static final int DIALOG_USER_UNAUTHOR = 0xfff3;

    //处在待审核
    private static final int DIALOG_AUTHOR_IN_AUDIT = 0xfff4;

    // 超出认证等级
    private static final int DIALOG_AUTHOR_HIGH_LEVEL = 0xfff5;

    /**
     * Service type from the pre-check's violation info. The audit and high-level dialogs pass it
     * to real-name auth.
     */
    private String mServiceType;

    /**
     * Values stored in mBindcardStates.
     */
    public static final int NO_ENABLE_CARD = 1;
    public static final int HAS_ENABLE_CARD = 0;
    public static final int NO_BANK_CARD = 2;
    /**
     * Request code for the password screen started by jumpWithdraw.
     */
    public static final int WITHDRAW_REQUEST = 1;

    /**
     * Bind-type codes passed to checkPwdAndDoBindCard and to the bank-card chooser.
     */
    public static final int BIND_AFTER_WITHDRAW = 1;
    public static final int BIND_AFTER_REFRESH = 2;


    /**
     * 执行绑卡操作.
     *
     * @param bindType 引导绑卡类型
     */
    private void checkPwdAndDoBindCard(int bindType) {
        // On success a toast is shown and initData reloads the info so the new card appears; if
        // mDirectWithdraw is set, the resulting bean-8 response goes on to the password screen. A
        // failure leaves the screen unchanged.
        IBindCardCallback callback = new IBindCardCallback() {

            @Override
            public void onChangeSucceed(String cardNo) {
                GlobalUtils.toast(mAct, ResUtils.getString(mAct, "wallet_base_bind_success"));
                //refresh view
                initData();
            }

            @Override
            public void onChangeFailed(String msg) {
            }
        };

        // The request uses the Initiative category and the sp number from the last info response,
        // so mWithdrawInfoResponse must be non-null here.
        BindFastRequest request = BindCardEntry.createBindRequest(BindCategory.Initiative);
        request.mBindFrom = 1;
        request.setSp_no(mWithdrawInfoResponse.withdraw_sp_no);

        Bundle b = new Bundle();
        b.putString("baidu.wallet.from",BindCategory.Initiative.name());

        // Wraps the callback so the password is checked before the bind flow runs; the bundle
        // marks the entry category.
        OnReturn r = BindCardEntry.createCb4CheckPwdAndBind(mAct, callback,b, true,"from_bind");

        BindCardEntry.init(mAct);
        BindCardEntry.setCallback(r);
        BindCardEntry.run();
        // Makes onDestroy clear the password controller's check-password listener once a bind flow
        // has been started.
        mShouldCleanCheckPwdListener = true;
    }

    /**
     * Sends the pre-check request (bean 17) for the current amount; handleResponse or
     * handleFailure for bizType 17 then decides what happens next.
     */
    private void initStartWithdrawData() {
        // Cleared so a service type from an earlier pre-check is not reused by the auth dialogs.
        mServiceType = "";
        // Loading dialog id -2 differs from the -1 used by initData, so each kind of response
        // dismisses only its own dialog.
        WalletGlobalUtils.safeShowDialog(mAct, -2, "");
        e bean = (e) BalanceBeanFactory.getInstance().getBean(mAct,
                17, BEAN_TAG);
        // Amount converted from yuan to fen, the unit the server uses for amounts (see refreshUI).
        bean.a(StringUtils.yuan2Fen(mWithdrawAmount));
        bean.setResponseCallback(this);
        bean.execBean();
    }

    private boolean mShouldCleanCheckPwdListener = false;

    /**
     * Looks up all views, wires click listeners and installs the amount text watcher. It must run
     * after setContentView and before any response arrives, because handleQueryInfo and refreshUI
     * use these fields.
     */
    private void initView() {
        BdActionBar actionBar = (BdActionBar) findViewById(ResUtils.id(getActivity(), "bdactionbar"));

        actionBar.setRightImgZone2Visibility(View.VISIBLE);

        actionBar.setRightImgZone2Enable(true);

        actionBar.setRightImgZone2Src(ResUtils.drawable(getActivity(), "wallet_base_overflow"),
                ResUtils.getString(getActivity(), "wallet_base_bdaction_more"));

        // The overflow icon shows the menu built just below. The listener reads mBdMenu at click
        // time, so assigning it after this line is fine.
        actionBar.setRightImgZone2OnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBdMenu.show();
            }
        });

        // The menu starts with item 100005, which opens withdraw records; handleQueryInfo adds
        // item 100006 for customer service.
        mBdMenu = new CustomerServiceMenu(actionBar.getRightZoneView(),
                100005);
        mBdMenu.setMenuItemClickListener(mOnItemClickListener);

        mBannerLayout = findViewById(ResUtils.id(mAct, "bd_wallet_banner_layout"));
        // The banner stays hidden until refreshUI finds banner content switched on.
        mBannerLayout.setVisibility(View.GONE);

        mBannerText = (TextView) findViewById(ResUtils.id(mAct, "top_txt_banner"));

        mTimeTipTextView = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_time_tip"));

        mWithdrawBtn = (Button) findViewById(ResUtils.id(mAct, "bd_wallet_withdraw_btn"));
        mWithdrawBtn.setOnClickListener(this);

        mBankCardType = (TextView) findViewById(ResUtils.id(mAct,
                "wallet_personal_my_bank_card_type"));
        mBankCardBankName = (TextView) findViewById(ResUtils.id(mAct,
                "wallet_personal_my_bank_card_name"));
        mBankCardNum = (TextView) findViewById(ResUtils.id(mAct, "wallet_personal_my_bank_card_num"));

        mWithDrawListBankCard = (LinearLayout) findViewById(ResUtils.id(mAct,
                "bd_wallet_withdraw_bank_layout"));

        // 超过提现额度弹框提示
        mUserQuaTaTipsView = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_quota_tips"));
        mUserQuaTaTipsView.setOnClickListener(this);

        mWithdrawAll = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_withdraw_all_textview"));
        mWithdrawAll.setOnClickListener(this);

        mClearInput = (ImageView) findViewById(ResUtils.id(mAct, "bd_wallet_clear_withdraw_amount"));
        AccessibilityUtils.setContentDescription(mClearInput, "清除");
        mClearInput.setOnClickListener(this);
        // The clear icon is shown by the text watcher only while the field has text.
        mClearInput.setVisibility(View.GONE);

        mSelBankIndirector = (TextView) findViewById(ResUtils.id(mAct,
                "bd_wallet_withdraw_selected_bank"));
        mSelBankIcon = (NetImageView) findViewById(ResUtils
                .id(mAct, "wallet_balance_my_bank_card_icon"));

        mHowMuchWithdraw = (PluginEditText) findViewById(ResUtils.id(mAct,
                "bd_wallet_withdraw_how_much"));
        mWithdrawAmountTV = (TextView) findViewById(ResUtils.id(mAct,
                "bd_wallet_withdraw_amount_tip"));

        noEnableCardTV = (TextView) findViewById(ResUtils.id(mAct, "wallet_no_sel_card_textview"));
        noEnableCardLL = (LinearLayout) findViewById(ResUtils.id(mAct, "wallet_no_sel_card_layout"));

        bankcardLayout = (RelativeLayout) findViewById(ResUtils.id(mAct, "bank_icon_layout"));
        mAddCardIMG = (ImageView) findViewById(ResUtils.id(mAct, "wallet_no_sel_card_add_image"));

        // Runs after every edit, including programmatic setText from setWithDrawHowMuch and from
        // the truncation below. It is the single place that decides the tip line, the over-limit
        // tips and the button's enabled state.
        mHowMuchWithdraw.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editEable) {
                float f = 0.0f;
                String str = editEable.toString();

                mClearInput.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
                mLastHowMuch = str;

                // Resets the tip to the normal color first; the over-limit branch later turns it
                // red.
                mTimeTipTextView.setTextColor(ResUtils.getColor(mAct, "ebpay_text_222222"));
                if (mWithdrawInfoResponse == null || mSelectedCard == null) {
                    mTimeTipTextView.setText("");
                } else {
                    // With an empty field and a response flagged isNoOne, shows the stark prompt
                    // followed by a promote-limit link instead of the arrival time.
                    if (mWithdrawInfoResponse.isNoOne()
                            && !TextUtils.isEmpty(mWithdrawInfoResponse.getStark_prompt())
                            && TextUtils.isEmpty(mHowMuchWithdraw.getText())) {
                        StringBuilder stringBuilder = new StringBuilder(
                                mWithdrawInfoResponse.getStark_prompt());
                        stringBuilder.append("  ");
                        stringBuilder.append(ResUtils.getString(mAct, "wallet_promote_limit"));
                        SpannableString spanString = new SpannableString(stringBuilder);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils
                                        .isEmpty(mWithdrawInfoResponse.getPromote_quota_url())) {
                                    jumpQuotaUrl(mWithdrawInfoResponse.getPromote_quota_url());
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };
                        // The clickable and colored spans cover only the last four characters of
                        // the combined text, so only that tail of the appended label opens the
                        // promote-quota URL.
                        spanString.setSpan(clickableSpan, spanString.length() - 4,
                                spanString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spanString
                                .setSpan(
                                        new ForegroundColorSpan(ResUtils.getColor(mAct,
                                                "wallet_base_mainColor")),
                                        spanString.length() - 4, spanString.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        // A link movement method is required for the ClickableSpan to receive
                        // taps.
                        mTimeTipTextView.setMovementMethod(new LinkNoScrollMovementMethod());
                        mTimeTipTextView.setText(spanString);
                    } else if ("2".equals(mSelectedCard.bank_status)
                            && !TextUtils.isEmpty(mSelectedCard.maintained_msg)
                            && !TextUtils.isEmpty(mSelectedCard.estimated_msg)) {
                        // When the bank is under maintenance (bank_status "2"), the text after the
                        // first full-width comma turns red. If there is no such comma, indexOf
                        // gives -1, the span starts at 0 and the whole message is red.
                        SpannableString spanString = new SpannableString(mSelectedCard.maintained_msg
                                + mSelectedCard.estimated_msg);
                        spanString.setSpan(new ForegroundColorSpan(Color.RED), spanString.toString()
                                .indexOf("，") + 1, spanString.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mTimeTipTextView.setText(spanString);
                    } else {
                        // Otherwise shows the card's estimated arrival message.
                        mTimeTipTextView.setText(mSelectedCard.estimated_msg);
                    }
                }
                // 输入金额最多保留两位小数
                int pointIndex = str.indexOf(".");
                // Cuts input beyond two decimals. For "12.345", pointIndex is 2 and 6 - 2 = 4 > 3,
                // so the text becomes "12.34"; the setText re-enters this watcher, where 5 - 2 = 3
                // passes.
                if (pointIndex > -1 && (str.length() - pointIndex > 3)) {
                    String result = str.substring(0, pointIndex + 3);
                    mHowMuchWithdraw.setText(result);
                    mHowMuchWithdraw.setSelection(result.length());
                    str = result;
                }
                // Unparseable text leaves f at 0, which the next check treats as invalid.
                try {
                    f = StringUtils.parseFloat(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Empty, zero or negative amounts disable the button and hide the quota tips.
                if (TextUtils.isEmpty(editEable.toString()) || !(f > 0)) {
                    mWithdrawBtn.setEnabled(false);
                    mUserQuaTaTipsView.setVisibility(View.GONE);
                } else if (StringUtils.parseFloat(str) > mWithdrawUserQuota) {
                    if (mWithdrawQuotaFromServer > mUserAmount) {
                        PayStatisticsUtil
                                .onEvent(StatServiceEvent.EVENT_WITHDRAW_INPUT_EXTRA_AMOUNT);
                        mTimeTipTextView.setText(ResUtils.getString(mAct,
                                "bd_wallet_balance_beyond_amount"));
                        // 总资产小于 用户额度 ，隐藏 超过用户额度提示
                        mUserQuaTaTipsView.setVisibility(View.GONE);
                    } else {
                        PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_WITHDRAW_INPUT_EXTRA_QUOTA);
                        mTimeTipTextView.setText(String.format(
                                ResUtils.getString(mAct, "bd_wallet_balance_beyond_quota"),
                                StringUtils.formatAmount(Float.toString(mWithdrawUserQuota))));
                        mUserQuaTaTipsView.setVisibility(View.VISIBLE);
                    }
                    mTimeTipTextView.setTextColor(ResUtils.getColor(mAct, "ebpay_text_red_queqiao"));
                    mWithdrawBtn.setEnabled(false);
                } else {
                    mUserQuaTaTipsView.setVisibility(View.GONE);
                    mWithdrawBtn.setEnabled(true);
                    // The button is enabled only in this branch, together with storing the amount
                    // the pre-check will send.
                    mWithdrawAmount = str;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Handles failure of the info query (8) or the pre-check (17); other bizTypes go to the base
     * class.
     */
    @Override
    public void handleFailure(int bizType, int errType, String errMsg) {
        // When the info query fails, the analytics timer started in initData is ended with the
        // error type and loading dialog -1 is closed.
        if (bizType == 8) {
            PayStatisticsUtil.onEventEnd(StatServiceEvent.EVENT_WITHDRAW_APPLY_QUERY, errType);
            WalletGlobalUtils.safeDismissDialog(mAct, -1);
            // Error 6000 shows the offline dialog with the server message, and its button finishes
            // the screen.
            if (errType == 6000) {
                mDialogMsg = errMsg;
                WalletGlobalUtils.safeShowDialog(mAct, DIALOG_OFFLINE, "");
            } else if (errType == 5140
                    || errType == 5139) {
                // Errors 5140 and 5139 start real-name auth, with service_type "9" for 5140 and
                // "0" for 5139. Success reloads the info; any other result closes the screen.
                Map<String, String> parmas = new HashMap<String, String>();
                parmas.put("sdk_from", "6");
                parmas.put("service_type", errType == 5140 ? "9" : "0");
                BaiduWalletDelegate.getInstance().doRNAuth(mAct, parmas, new RNAuthCallBack() {
                    @Override
                    public void onRNAuthResult(int resultCode, String data) {
                        if (resultCode == 0) {
                            initData();
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                // Other errors get the base handling, and then the screen closes.
                super.handleFailure(bizType, errType, errMsg);
                finish();
            }
        } else if (bizType == 17) {
            // A failed pre-check does not block the withdraw: the loading dialog closes and
            // handleWithdraw proceeds as if no violation had been reported.
            WalletGlobalUtils.safeDismissDialog(mAct, -2);
            handleWithdraw();
        } else {
            super.handleFailure(bizType, errType, errMsg);
        }
    }

    /**
     * Builds the chooser label "name type ****last4". For example, a card_type "2" card ending
     * 1234 gives the bank name, the debit label, then "****1234". Any other card_type, or an empty
     * account_no, leaves an empty segment, which adds an extra space.
     */
    private String getBankElements(FastPayCardInfo bank) {
        String result = "";
        if (bank != null) {
            String bankName = bank.bank_name + "";
            String cardTypeStr = "";
            if (String.valueOf(1).equals(bank.card_type)) {
                cardTypeStr = ResUtils.getString(mAct, "wallet_base_mode_credit");
            } else if (String.valueOf(2).equals(bank.card_type)) {
                cardTypeStr = ResUtils.getString(mAct, "wallet_base_mode_debit");
            }
            bankName += (" " + cardTypeStr);
            String cardNoStr = "";
            if (!TextUtils.isEmpty(bank.account_no)) {
                cardNoStr = bank.account_no;
                cardNoStr = cardNoStr.substring(cardNoStr.length() - 4);
                cardNoStr = "****" + cardNoStr;
            }
            bankName += (" " + cardNoStr);

            result = bankName;
        }
        return result;
    }

    /**
     * 获取灰色分割线
     *
     * @return line view
     */
    private View getLine() {
        // Full-width divider, 2 px tall, in the gray resource color.
        View view = new View(mAct);
        view.setBackgroundColor(ResUtils.getColor(mAct, "wallet_base_6c"));
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
        return view;
    }

    /**
     * 获取当前选中银行卡的位置
     *
     * @return 当前选中银行卡的位置, -1表示未选中銀行卡
     */
    private int getSelectCardIndex() {
        // Matches by account_no rather than identity, so the selection is found even after a
        // re-query builds new card objects. Returns -1 when nothing matches or no card is
        // selected.
        for (int i = 0; i < mBankList.size(); i++) {
            if (mSelectedCard != null && mSelectedCard.account_no.equals(mBankList.get(i).account_no)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Second step of the withdraw button. Without a usable card it starts binding and sets
     * mDirectWithdraw, so the refreshed info leads straight to jumpWithdraw; otherwise it opens
     * the password screen now. The event value records which path was taken.
     */
    private void handleWithdraw() {
        if (mBindcardStates != HAS_ENABLE_CARD) {
            mDirectWithdraw = true;
            checkPwdAndDoBindCard(BIND_AFTER_REFRESH);
            PayStatisticsUtil.onEventWithValue(StatServiceEvent.EVENT_WITHDRAW_BTN_CLICK, "2");
        } else {
            jumpWithdraw();
            PayStatisticsUtil.onEventWithValue(StatServiceEvent.EVENT_WITHDRAW_BTN_CLICK, "1");
        }
    }


    /**
     * Starts the info query (bean 8) behind loading dialog -1. It runs on every resume, after a
     * successful bind or auth, and when the chooser reports a newly bound card; handleResponse or
     * handleFailure for bizType 8 receives the result.
     */
    private void initData() {
        // 加载银行卡信息 和 用户信息
        WalletGlobalUtils.safeShowDialog(mAct, -1, "");
        f bean = (f) BalanceBeanFactory.getInstance().getBean(
                mAct, 8, BEAN_TAG);
        // This timer is ended in handleQueryInfo, or in handleFailure on error.
        PayStatisticsUtil.onEventStart(StatServiceEvent.EVENT_WITHDRAW_APPLY_QUERY);
        bean.setResponseCallback(this);
        bean.execBean();
    }

    private void setIndicator(int style) {
        if (mSelBankIndirector != null) {
            Drawable rightDrawable = null;
            switch (style) {
                case DOWN:
                    rightDrawable = ResUtils.getDrawable(mAct, "wallet_base_arrow_expand_order");
                    break;
                case RIGHT:
                    rightDrawable = ResUtils.getDrawable(mAct, "wallet_base_indicator_arrow");
                    break;
                // NULL hides the indicator and returns before the drawable code; any unknown style
                // changes nothing.
                case NULL:
                    mSelBankIndirector.setVisibility(View.INVISIBLE);
                    return;
                default:
                    return;
            }
            // setCompoundDrawables uses the drawable's bounds as set, so they are set from the
            // minimum size first.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                    rightDrawable.getMinimumHeight());
            mSelBankIndirector.setCompoundDrawables(null, null, rightDrawable, null);
        }
    }

    /**
     * Shows only the last four digits of the card number, so account_no is expected to have at
     * least four characters.
     */
    private void setSelBankInfo(FastPayCardInfo bank) {
        if (bank != null) {
            mBankCardBankName.setText(bank.bank_name);
            String cardNoStr = bank.account_no;
            cardNoStr = cardNoStr.substring(cardNoStr.length() - 4);
            mBankCardNum.setText(cardNoStr);

            String cardTypeStr = "";
            if (String.valueOf(1).equals(bank.card_type)) {
                cardTypeStr = ResUtils.getString(mAct, "wallet_base_mode_credit");
            } else if (String.valueOf(2).equals(bank.card_type)) {
                cardTypeStr = ResUtils.getString(mAct, "wallet_base_mode_debit");
            }
            mBankCardType.setText(cardTypeStr);
            mSelBankIcon.setImageUrl(bank.bank_url);
        }
    }

    /**
     * Caches the request in BeanRequestCache under its request id, registers this activity for
     * ev_withdraw_exit (handled by onModuleEvent), then starts the password screen with request
     * code WITHDRAW_REQUEST.
     */
    private void jumpWithdraw() {
        WithdrawRequest request = new WithdrawRequest();
        request.mAmount = StringUtils.yuan2Fen(mWithdrawAmount);
        request.mSelectedCard = mSelectedCard;
        BeanRequestCache.getInstance().addBeanRequestToCache(request.getRequestId(), request);

        EventBus.getInstance().register(this, "ev_withdraw_exit", 0,
                EventBus.ThreadMode.MainThread);

        Intent intent = new Intent(mAct, PwdPayActivity.class);
        intent.putExtra("key_activity_theme", 0x01);
        intent.putExtra("pwdpayactivity_from_key", 1);
        startActivityForResultWithoutAnim(intent, WITHDRAW_REQUEST);

    }

    /**
     * Hides the soft keyboard while the banner is visible. Tapping the banner opens banner_url in
     * a web view, and the listener is set only if the response has a URL.
     */
    private void showBanner(String text) {
        mBannerLayout.setVisibility(View.VISIBLE);
        // adjust soft keyboard mode according to visible state
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBannerText.setText(text);
        if (!TextUtils.isEmpty(mWithdrawInfoResponse.banner_info.banner_url)) {
            mBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mAct, WebViewActivity.class);
                    intent.putExtra("jump_url",
                            mWithdrawInfoResponse.banner_info.banner_url);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void handleResponse(int bizId, Object responseResult, String respMsg) {
        if (bizId == 8) {
            // Normally the loading dialog closes first. In the direct-withdraw path it stays up
            // until the UI is refreshed and the jump is decided.
            if (!mDirectWithdraw) {
                WalletGlobalUtils.safeDismissDialog(mAct, -1);
            }
            handleQueryInfo(responseResult);
            refreshUI();

            // After a bind started by the withdraw button, the flow goes on to the password screen
            // only if the restored amount still passes validation (the button is enabled) and a
            // usable card now exists; otherwise mDirectWithdraw stays set.
            if (mDirectWithdraw) {
                WalletGlobalUtils.safeDismissDialog(mAct, -1);
                if (mWithdrawBtn.isEnabled() && mBindcardStates == HAS_ENABLE_CARD) {
                    jumpWithdraw();
                    mDirectWithdraw = false; //jump withdraw
                }
            }

        } else if (bizId == 17) {
            WalletGlobalUtils.safeDismissDialog(mAct, -2);
            // Violation strategy "2" (awaiting audit) and "3" (above the auth level) stop the
            // withdraw and show a dialog whose buttons use service_type. Missing or other
            // violation info, or an unexpected response type, continues to handleWithdraw.
            if (responseResult != null && responseResult instanceof StartWithdrawResponse) {
                StartWithdrawResponse.ViolationInfo violationInfo =
                        ((StartWithdrawResponse) responseResult).violation_info;
                // 处理认证异常的逻辑
                if (violationInfo != null
                        && TextUtils.equals("2", violationInfo.strategy)) {
                    // 待审核
                    WalletGlobalUtils.safeShowDialog(mAct, DIALOG_AUTHOR_IN_AUDIT,
                            violationInfo.prompt_msg);
                    // The audit dialog's check-state button reads this value later.
                    mServiceType = violationInfo.service_type;
                } else if (violationInfo != null
                        && TextUtils.equals("3", violationInfo.strategy)) {
                    // 超过认证等级
                    WalletGlobalUtils.safeShowDialog(mAct, DIALOG_AUTHOR_HIGH_LEVEL,
                            violationInfo.prompt_msg);
                    mServiceType = violationInfo.service_type;
                } else {
                    handleWithdraw();
                }
            } else {
                handleWithdraw();
            }
        }
    }

    /**
     * Returns true only when the response allows binding more cards ("1"); this tells the chooser
     * whether to offer adding a card.
     */
    private boolean enableAddBondCards() {
        if (mWithdrawInfoResponse != null && "1".equals(mWithdrawInfoResponse.can_bind_card_flag)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the response and rebuilds the card state: the customer-service menu item, the card
     * lists, the selected card, the bind state and the no-card views. refreshUI runs after it
     * because it reads the selected card set here.
     */
    public void handleQueryInfo(Object respons) {
        mWithdrawInfoResponse = (WithdrawInfoResponse) respons;
        PayStatisticsUtil.onEventEnd(StatServiceEvent.EVENT_WITHDRAW_APPLY_QUERY,
                0);
        if (mWithdrawInfoResponse != null) {
            if (!TextUtils.isEmpty(mWithdrawInfoResponse.customer_service_copy)) {
                // Removes the item before adding it, so repeated queries keep a single
                // customer-service item.
                if (mBdMenu.findItem(100006) != null) {
                    mBdMenu.removeItem(100006);
                }
                mBdMenu.add(100006,
                        mWithdrawInfoResponse.customer_service_copy,
                        mWithdrawInfoResponse.customer_service_icon);
                mBdMenu.notifyMenuSetChanged();
                mCustomerServiceUrl = mWithdrawInfoResponse.customer_service_url;
            }
            // With no card array at all, the earlier card state and views are left as they were.
            if (mWithdrawInfoResponse.fastpay_card_info != null) {
                // Arrays.asList gives a fixed-size list backed by the response array.
                mBankList = Arrays.asList(mWithdrawInfoResponse.fastpay_card_info);

                // The display list is cleared before rebuilding so that its rows follow the new
                // card order.
                mCardDisplayInfoList.clear();

                mWithDrawListBankCard.setOnClickListener(this);
                if (mBankList != null && mBankList.size() > 0) {
                    boolean cardInfoSetted = false;
                    for (FastPayCardInfo info : mBankList) {
                        if (info != null) {
                            // The first card whose isSupport is true becomes the selection; the
                            // loop still adds every non-null card to the display lists.
                            if (!cardInfoSetted && info.isSupport()) {
                                mSelectedCard = info;
                                cardInfoSetted = true;
                            }
                            String imgUrl = info.bank_url;
                            String bankName = getBankElements(info);
                            mCardDisplayInfoList.add(new CardDisplayInfo(imgUrl, bankName, info.is_support, info.disabled_reason));
                            mBondCardElements.add(bankName);
                        }
                    }
                    setIndicator(RIGHT);
                    // If a supported card was found, it is shown and withdraw is allowed.
                    // Otherwise cards exist but none is usable, so the button switches to add-card
                    // text and handleWithdraw will start binding.
                    if (mSelectedCard != null) {
                        setSelBankInfo(mSelectedCard);
                        mBindcardStates = HAS_ENABLE_CARD;
                        bankcardLayout.setVisibility(View.VISIBLE);
                        noEnableCardLL.setVisibility(View.GONE);
                        mWithdrawBtn.setText(ResUtils.string(mAct, "bd_wallet_withdraw_btn_txt"));
                        PayStatisticsUtil.onEventWithValue(StatServiceEvent.EVENT_WITHDRAW_BIND_CARD_STATE, "0");
                    } else {
                        mWithdrawBtn.setText(ResUtils.string(mAct, "bd_wallet_withdraw_btn_add_card_txt"));
                        bankcardLayout.setVisibility(View.GONE);
                        noEnableCardLL.setVisibility(View.VISIBLE);
                        mAddCardIMG.setVisibility(View.GONE);
                        noEnableCardTV.setText(ResUtils.string(mAct, "bd_wallet_withdraw_no_enable_card"));
                        mBindcardStates = NO_ENABLE_CARD;
                        PayStatisticsUtil.onEventWithValue(StatServiceEvent.EVENT_WITHDRAW_BIND_CARD_STATE, "1");
                    }
                } else {
                    // With an empty card list, the card area shows an add prompt with the add
                    // icon, and the indicator is hidden.
                    mWithdrawBtn.setText(ResUtils.string(mAct, "bd_wallet_withdraw_btn_add_card_txt"));
                    bankcardLayout.setVisibility(View.GONE);
                    noEnableCardTV.setText(ResUtils.string(mAct, "bd_wallet_withdraw_no_card_add"));
                    setIndicator(NULL);
                    noEnableCardLL.setVisibility(View.VISIBLE);
                    mAddCardIMG.setVisibility(View.VISIBLE);
                    mBindcardStates = NO_BANK_CARD;
                    PayStatisticsUtil.onEventWithValue(StatServiceEvent.EVENT_WITHDRAW_BIND_CARD_STATE, "2");
                }
            }

            // Unauthenticated users with an auth prompt get DIALOG_USER_UNAUTHOR, whose negative
            // button closes the screen.
            if (mWithdrawInfoResponse != null
                    && mWithdrawInfoResponse.isUnAuth()
                    && !TextUtils.isEmpty(mWithdrawInfoResponse.auth_prompt)) {
                // 等级未认证提示
                WalletGlobalUtils.safeShowDialog(mAct, DIALOG_USER_UNAUTHOR,
                        mWithdrawInfoResponse.auth_prompt);
            }

        }

    }

    /**
     * Derives limits from the response and updates the tips. It then re-applies the saved amount,
     * so the text watcher checks it again against the new limits.
     */
    public void refreshUI() {
        // 服务端返回的剩余额度单位为分，转换为元
        if (mWithdrawInfoResponse != null && !TextUtils.isEmpty(mWithdrawInfoResponse.left_quota)) {
            // Converts fen to yuan: left_quota "150000" becomes 1500.0. Dividing by 100 always
            // gives a terminating decimal, so BigDecimal.divide without a scale does not throw
            // here.
            mWithdrawQuotaFromServer = new BigDecimal(mWithdrawInfoResponse.left_quota)
                    .divide(new BigDecimal("100")).floatValue();
        }
        // 服务端返回的可用余额单位为分，转换为元
        if (mWithdrawInfoResponse != null
                && !TextUtils.isEmpty(mWithdrawInfoResponse.available_amount)) {
            mUserAmount = new BigDecimal(mWithdrawInfoResponse.available_amount)
                    .divide(new BigDecimal("100")).floatValue();
        }
        // The effective limit is the smaller value: quota 1500 and balance 320.50 give 320.5. The
        // withdraw-all text becomes INVISIBLE at 0, which keeps its layout space.
        mWithdrawUserQuota = mWithdrawQuotaFromServer > mUserAmount ? mUserAmount
                : mWithdrawQuotaFromServer;
        // 提现额度为0时，不显示 全部提现text
        mWithdrawAll.setVisibility(mWithdrawUserQuota == 0 ? View.INVISIBLE : View.VISIBLE);
        // Shows the effective limit in the how-much-can-withdraw template.
        mWithdrawAmountTV.setText(String.format(
                ResUtils.getString(mAct, "bd_wallet_how_much_can_withdraw"),
                StringUtils.formatAmount(Float.toString(mWithdrawUserQuota))));

        // 显示横幅
        if (mWithdrawInfoResponse != null
                && "1".equals(mWithdrawInfoResponse.banner_info.banner_switch)
                && !TextUtils.isEmpty(mWithdrawInfoResponse.banner_info.banner_msg)) {
            // The banner shows only when banner_switch is "1" and there is a message; banner_info
            // is read without a null check.
            showBanner(mWithdrawInfoResponse.banner_info.banner_msg);
        }

        // 根据选中的银行卡更新到账时间提示
        if (mWithdrawInfoResponse == null || mSelectedCard == null) {
            mTimeTipTextView.setText("");
        } else {
            // Uses the same maintenance-tip logic as the text watcher, so the tip is correct
            // before any edit.
            if ("2".equals(mSelectedCard.bank_status)
                    && !TextUtils.isEmpty(mSelectedCard.maintained_msg)
                    && !TextUtils.isEmpty(mSelectedCard.estimated_msg)) {
                SpannableString spanString = new SpannableString(mSelectedCard.maintained_msg
                        + mSelectedCard.estimated_msg);
                spanString.setSpan(new ForegroundColorSpan(Color.RED), spanString.toString()
                        .indexOf("，") + 1, spanString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mTimeTipTextView.setText(spanString);
            } else {
                mTimeTipTextView.setText(mSelectedCard.estimated_msg);
            }
        }

        // setText fires afterTextChanged, which checks the restored amount; the cursor then moves
        // to the end.
        setWithDrawHowMuch(mLastHowMuch);
        mHowMuchWithdraw.setSelection(mLastHowMuch.length());
    }

    public void setWithDrawHowMuch(String text) {
        mHowMuchWithdraw.setText(text);
        // The watcher also writes mLastHowMuch, so both paths leave the field and the saved copy
        // equal.
        mLastHowMuch = text;
    }

    public void jumpQuotaUrl(String url) {
        // Opens the URL as an H5 module hosted by this activity.
        BaiduWalletDelegate.getInstance().openH5Module(this, url, true);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; the ids are looked up by resource name through ResUtils.
        if (v.getId() == ResUtils.id(mAct, "bd_wallet_withdraw_btn")) {
            //防止快速点击提现按钮
            mWithdrawBtn.setClickable(false);
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    mWithdrawBtn.setClickable(true);
                }
            }, 300);
            // Sends the pre-check; the withdraw itself continues in handleResponse or
            // handleFailure.
            initStartWithdrawData();

        } else if (v.getId() == ResUtils.id(mAct, "bd_wallet_clear_withdraw_amount")) {
            setWithDrawHowMuch("");
        } else if (v.getId() == ResUtils.id(mAct, "bd_wallet_withdraw_bank_layout")) {

            // With no card at all, binding starts directly, and mDirectWithdraw is cleared so the
            // refresh does not jump to the password screen. Otherwise the chooser opens if there
            // is any card label.
            if (mBindcardStates == NO_BANK_CARD) {
                mDirectWithdraw = false;
                checkPwdAndDoBindCard(BIND_AFTER_REFRESH);
            } else if (mBondCardElements != null && mBondCardElements.size() != 0) {
                WalletGlobalUtils.safeShowDialog(mAct, DIALOG_BANK_CARD_CHOOSE, "");
            }
        } else if (v.getId() == ResUtils.id(mAct, "bd_wallet_quota_tips")) {
            // Opens the quota description page from the response, or a fixed page when the
            // response has none.
            if (mWithdrawInfoResponse != null
                    && !TextUtils.isEmpty(mWithdrawInfoResponse.quota_desc_url)) {
                BaiduWalletDelegate.getInstance().openH5Module(mAct,
                        mWithdrawInfoResponse.quota_desc_url, true);
            } else {
                BaiduWalletDelegate.getInstance().openH5Module(mAct,
                        "https://m.baifubao.com/content/withdraw/withdraw_limit.html",
                        true);
            }
        } else if (v.getId() == ResUtils.id(mAct, "bd_wallet_withdraw_all_textview")) {
            // Fills the field with the full effective limit formatted by StringUtils; the watcher
            // then checks it and enables the button.
            PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_WITHDRAW_ALL_CLICK);
            String str = StringUtils.formatAmount(Float.toString(mWithdrawUserQuota));
            setWithDrawHowMuch(str);
            mHowMuchWithdraw.setSelection(str != null ? str.length() : 0);
        }

    }

    @Override
    public boolean isWindowNightMode() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the saved response and calls storeResponse on it before building views;
        // initData in onResume later replaces it.
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mWithdrawInfoResponse =
                    (WithdrawInfoResponse) savedInstanceState.getSerializable("mWithdrawInfo");
            if (mWithdrawInfoResponse != null) {
                mWithdrawInfoResponse.storeResponse(mAct);
            }

        }
        setContentView(ResUtils.layout(mAct, "wallet_balance_withdraw"));
        initActionBar("bd_wallet_withdraw");
        // initView must follow setContentView because it looks up views in that layout.
        initView();
        // default show soft input panel
        mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only the bank-card chooser is built here; every other id goes to the base class, and
        // onPrepareDialog casts the remaining ids it handles to PromptDialog.
        Dialog dialog = null;
        if (id == DIALOG_BANK_CARD_CHOOSE) {
            dialog = new BankCardDialog(mAct);
        }

        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Unregisters the ev_withdraw_exit listener and removes the beans created under BEAN_TAG.
        // It clears the password listener only if a bind flow was started.
        EventBus.getInstance().unregister(this);
        BeanManager.getInstance().removeAllBeans(BEAN_TAG);
        if (mShouldCleanCheckPwdListener) {
            PasswordController.getPassWordInstance().clearCheckPwdListener();
        }
        super.onDestroy();
    }

    public void onModuleEvent(EventBus.Event event) {
        // Reports RESULT_OK and closes without animation; jumpWithdraw registers this activity for
        // ev_withdraw_exit.
        mAct.setResult(Activity.RESULT_OK);
        finishWithoutAnim();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Chooser rows, rebuilt in handleQueryInfo in the same order as the non-null entries of
     * mBankList.
     */
    private List<CardDisplayInfo> mCardDisplayInfoList = new ArrayList<>();

    @Override
    public void onPrepareDialog(int id, final Dialog dialog) {
        // Runs before each show of a dialog made through onCreateDialog, so messages and listeners
        // are set from the current state every time.
        if (id == DIALOG_WITHDRAW_QUOTA_INFO) {
            // 额度说明弹框无需额外设置
        } else if (id == DIALOG_OFFLINE) {
            ((PromptDialog) dialog).setMessage(mDialogMsg);
            ((PromptDialog) dialog).hideNegativeButton();
            ((PromptDialog) dialog).setPositiveBtn(ResUtils.getString(mAct, "ebpay_know"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The offline dialog's only button closes the screen.
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_OFFLINE);
                            finishWithoutAnim();
                        }
                    });
        } else if (id == DIALOG_BANK_CARD_CHOOSE) {
            ((BankCardDialog) dialog).setBankList(mCardDisplayInfoList, getSelectCardIndex(), enableAddBondCards(), BIND_AFTER_REFRESH, mWithdrawInfoResponse.withdraw_sp_no);
            ((BankCardDialog) dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A value of -2 follows binding a new card and reloads the info, and -1 means
                    // no choice. Any other value indexes mBankList, and refreshUI then updates the
                    // tip and checks the amount again.
                    int id = ((BankCardDialog) dialog).getChooseIndex();
                    // -2：绑定新卡后刷新；-1：未选择
                    if (id == -2) {
                        initData();
                    } else if (id != -1) {
                        mSelectedCard = mBankList.get(id);
                        setSelBankInfo(mSelectedCard);
                        refreshUI();
                    }
                }
            });

            ((BankCardDialog) dialog).setOnIListItemClickCallback(new BankCardDialog.IListItemClickCallback() {
                @Override
                public void onChangeSucceed() {
                    // Closes the chooser after a change succeeds, which fires the dismiss listener
                    // above.
                    WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_BANK_CARD_CHOOSE);
                }
            });
        } else if (id == DIALOG_USER_UNAUTHOR) {

            ((PromptDialog) dialog).setMessage(WalletGlobalUtils.showStr);

            ((PromptDialog) dialog).setPositiveBtn(
                    ResUtils.getString(mAct, "wallet_do_auth"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The auth button runs real-name auth with the response's
                            // service_type. Success only shows a toast, and failure closes the
                            // screen.
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_USER_UNAUTHOR);
                            if (mWithdrawInfoResponse != null
                                    && !TextUtils.isEmpty(mWithdrawInfoResponse.service_type)) {
                                Map<String, String> parmas = new HashMap<String, String>();
                                parmas.put("sdk_from", "6");
                                parmas.put("service_type", mWithdrawInfoResponse.service_type);
                                BaiduWalletDelegate.getInstance().doRNAuth(getActivity(), parmas,
                                        new RNAuthCallBack() {
                                            @Override
                                            public void onRNAuthResult(
                                                    int resultCode, String data) {
                                                if (resultCode == 0) {
                                                    GlobalUtils.toast(
                                                            mAct,
                                                            ResUtils.getString(
                                                                    mAct,
                                                                    "wallet_balance_do_auth_finish"));
                                                } else {
                                                    finish();
                                                }
                                            }
                                        });
                            }
                        }
                    });

            ((PromptDialog) dialog).setNegativeBtn(ResUtils.getString(mAct, "ebpay_know"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining authentication closes the screen.
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_USER_UNAUTHOR);
                            WithdrawBalanceToBankActivity.this.finish();
                        }
                    });
        } else if (id == DIALOG_AUTHOR_IN_AUDIT) {

            ((PromptDialog) dialog).setMessage(WalletGlobalUtils.showStr);

            ((PromptDialog) dialog).setPositiveBtn(
                    ResUtils.getString(mAct, "wallet_balance_check_state"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_AUTHOR_IN_AUDIT);
                            // Without a service type from the pre-check, the button only closes
                            // the dialog.
                            if (TextUtils.isEmpty(mServiceType)) {
                                return;
                            }
                            Map<String, String> parmas = new HashMap<String, String>();
                            parmas.put("sdk_from", "6");
                            parmas.put("service_type", mServiceType);
                            BaiduWalletDelegate.getInstance().doRNAuth(getActivity(), parmas,
                                    new RNAuthCallBack() {
                                        @Override
                                        public void onRNAuthResult(
                                                int resultCode, String data) {

                                        }
                                    });
                        }
                    });

            ((PromptDialog) dialog).setNegativeBtn(ResUtils.getString(mAct, "ebpay_know"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing the audit dialog keeps the screen open so the amount can
                            // be edited.
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_AUTHOR_IN_AUDIT);
                        }
                    });
        } else if (id == DIALOG_AUTHOR_HIGH_LEVEL) {

            ((PromptDialog) dialog).setMessage(WalletGlobalUtils.showStr);

            ((PromptDialog) dialog).setPositiveBtn(
                    ResUtils.getString(mAct, "wallet_do_auth"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_AUTHOR_HIGH_LEVEL);
                            // As with the audit dialog, auth runs only when the pre-check supplied
                            // a service type.
                            if (TextUtils.isEmpty(mServiceType)) {
                                return;
                            }
                            Map<String, String> parmas = new HashMap<String, String>();
                            parmas.put("sdk_from", "6");
                            parmas.put("service_type", mServiceType);
                            BaiduWalletDelegate.getInstance().doRNAuth(getActivity(), parmas,
                                    new RNAuthCallBack() {
                                        @Override
                                        public void onRNAuthResult(
                                                int resultCode, String data) {

                                        }
                                    });
                        }
                    });

            ((PromptDialog) dialog).setNegativeBtn(ResUtils.getString(mAct, "ebpay_know"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_AUTHOR_HIGH_LEVEL);
                        }
                    });
        } else {
            // Ids not handled here are prepared by the base class.
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the info on every resume, so returning from binding, auth or the password screen
        // shows fresh cards and limits.
        initData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore it when the activity is recreated.
        outState.putSerializable("mWithdrawInfo", mWithdrawInfoResponse);
    }

    /**
     * 提现菜单事件
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        @Override
        public void onClick(BdMenuItem item) {
            switch (item.getItemId()) {
                // Opens wallet service "16" with a JSON payload for withdraw records. A JSON error
                // is only logged, and the partly filled object is still sent.
                case 100005:
                    JSONObject object = new JSONObject();
                    try {
                        object.put("order_type", 5);
                        object.put(
                                "order_list_title",
                                ResUtils.getString(getActivity(),
                                        "bd_wallet_balance_withdraw_records"));
                    } catch (JSONException e) {
                        LogUtil.d(BEAN_TAG, e.getMessage());
                    }
                    BaiduWalletServiceController.getInstance().gotoWalletService(
                            mAct, "16",
                            object.toString());
                    break;
                case 100006:
                    // Customer service opens the URL from the last response, if there is one; the
                    // click is counted either way.
                    PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_WITHDRAW_COSTOMER_SERVICE_CLICK);
                    if (!TextUtils.isEmpty(mCustomerServiceUrl)) {
                        BaiduWalletDelegate.getInstance().openH5Module(mAct, mCustomerServiceUrl, false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
