/*
 * Lets a logged-in user enter an amount and top up the wallet balance. Pressing the charge button
 * first sends a quota-check bean (id 18) under a loading dialog. Its response is kept in mRes and
 * leads to one of three things: an authentication prompt, a quota prompt, or a payment started
 * through BaiduPay with this activity as the pay callback. At creation a second bean (id 19)
 * fetches the tip text and an optional customer-service menu entry. The amount field's watcher
 * trims input to two decimals and drives the charge and clear buttons, and both beans share
 * BEAN_TAG so onDestroy can drop them together.
 */
package com.baidu.wallet.balance;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pay.PayCallBack;
import com.baidu.apollon.statistics.PayStatisticsUtil;
import com.baidu.apollon.utils.GlobalUtils;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.BaiduWalletServiceController;
import com.baidu.wallet.api.BaiduWalletDelegate;
import com.baidu.wallet.api.WalletLoginHelper;
import com.baidu.wallet.balance.beans.BalanceBeanFactory;
import com.baidu.wallet.balance.beans.ChargeQuotaCheckBean;
import com.baidu.wallet.balance.beans.RechargePromptBean;
import com.baidu.wallet.balance.datamodel.BalanceChargeQuotaCheckResponse;
import com.baidu.wallet.balance.datamodel.RechargePromptResponse;
import com.baidu.wallet.base.statistics.StatServiceEvent;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.base.widget.BdMenu;
import com.baidu.wallet.base.widget.BdMenuItem;
import com.baidu.wallet.base.widget.CustomerServiceMenu;
import com.baidu.wallet.base.widget.PluginEditText;
import com.baidu.wallet.base.widget.dialog.PromptDialog;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.core.beans.BeanManager;
import com.baidu.wallet.core.utils.LogUtil;
import com.baidu.wallet.core.utils.StringUtils;
import com.baidu.wallet.core.utils.WalletGlobalUtils;
import com.baidu.wallet.paysdk.api.BaiduPay;
import com.baidu.wallet.rnauth.RNAuthCallBack;
import com.baidu.wallet.utils.AccessibilityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceChargeActivity extends BeanActivity implements OnClickListener, PayCallBack {

	/**
	 * Dialog ids passed to safeShowDialog and matched in onPrepareDialog; they differ from -1,
	 * which this class uses for the loading dialog.
	 */
	private static final int DIALOG_PROMPT_FOR_AUTH = 4096;
	private static final int DIALOG_PROMPT_FOR_QUOTA = 4097;

	private PluginEditText mChargeAccountEditText;
	private Button mChargeBtn;
	private ImageView mDeleteBtn;
	private TextView mTip;
	private BdMenu mBdMenu;
	private String mCustomerServiceUrl;
	/**
	 * Last quota-check response; onPrepareDialog and the dialog buttons read its prompts, service
	 * type and URL, so it is set before either prompt dialog is shown.
	 */
	private BalanceChargeQuotaCheckResponse mRes;

	/**
	 * Tag under which both beans are created, so onDestroy can remove them with one call.
	 */
	private static final String BEAN_TAG = "BalanceChargeActivity";

	/**
	 * Handles overflow menu taps: item 100003 opens wallet service "16" with a JSON argument, and
	 * item 100004 is the entry added in handleResponse, which opens mCustomerServiceUrl.
	 */
	private BdMenuItem.OnItemClickListener mOnItemClickListener = new BdMenuItem.OnItemClickListener() {

		@Override
		public void onClick(BdMenuItem item) {
			switch (item.getItemId()) {
			case 100003:
				JSONObject json = new JSONObject();
				try {
					json.put("order_type", 4);
					json.put("order_list_title", ResUtils.getString(getActivity(), "bd_wallet_tab_bill_from_mobile"));

				} catch (JSONException e) {
					LogUtil.d(BEAN_TAG, e.getMessage());
				}
				BaiduWalletServiceController.getInstance().gotoWalletService(mAct, "16",
						json.toString());
				break;
			case 100004:
				PayStatisticsUtil.onEvent(StatServiceEvent.EVENT_CHARGE_COSTOMER_SERVICE_CLICK);
				// The URL is stored only when the prompt response carried customer-service text,
				// so an empty URL is skipped here.
				if (!TextUtils.isEmpty(mCustomerServiceUrl)) {
					BaiduWalletDelegate.getInstance().openH5Module(mAct, mCustomerServiceUrl, false);
				}
				break;
			}
		}
	};

	private void initView() {
		BdActionBar actionbar = (BdActionBar) findViewById(ResUtils.id(getActivity(), "bdactionbar"));
		actionbar.setRightImgZone2Visibility(View.VISIBLE);
		actionbar.setRightImgZone2Enable(true);
		actionbar.setRightImgZone2Src(ResUtils.drawable(getActivity(), "wallet_base_overflow"),
				ResUtils.getString(getActivity(), "wallet_base_bdaction_more"));
		// The listener reads mBdMenu only when tapped, after the menu below has been created.
		actionbar.setRightImgZone2OnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBdMenu.show();
			}
		});

		mBdMenu = new CustomerServiceMenu(actionbar.getRightZoneView(),
				100003);
		mBdMenu.setMenuItemClickListener(mOnItemClickListener);
		mTip = (TextView) findViewById(ResUtils.id(mAct, "alert_tip"));
		mDeleteBtn = (ImageView) findViewById(ResUtils.id(mAct, "bd_wallet_charge_account_del"));
		AccessibilityUtils.setContentDescription(mDeleteBtn, "清除");
		mDeleteBtn.setOnClickListener(this);
		// Hidden until the field has text; the watcher toggles it from then on.
		mDeleteBtn.setVisibility(View.GONE);
		mChargeBtn = (Button) findViewById(ResUtils.id(mAct, "bd_wallet_gotocharge_btn"));
		mChargeBtn.setOnClickListener(this);
		mChargeAccountEditText = (PluginEditText) findViewById(ResUtils.id(mAct, "bd_wallet_charge_account"));
		mChargeAccountEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// With no dot, point stays empty and the length check below never trims.
				int index = s.toString().indexOf(".");
				String point = "";
				if (index == -1) {
					LogUtil.d("ChargeDebug", "afterTextChanged.index == -1");
				} else {
					point = s.toString().substring(index + 1);
				}

				// keep at most two digits after the decimal point
				if (point.length() > 2) {
					// Example: for "12.345" index is 2 and point is "345", so the text becomes
					// substring(0, 5) = "12.34"; setText fires this watcher again, which now finds
					// two digits and leaves it alone.
					mChargeAccountEditText.setText(s.toString().substring(0, index + 3));
					// Puts the cursor back at the end after the text is replaced.
					mChargeAccountEditText.setSelection(mChargeAccountEditText.getText().toString().length());
				}

				if (!TextUtils.isEmpty(mChargeAccountEditText.getText())) {
					if (mDeleteBtn != null && mChargeBtn != null) {
						mDeleteBtn.setVisibility(View.VISIBLE);
						// Text such as "0" or "0.00" parses to 0, so charging stays disabled while
						// the clear button still shows.
						if (StringUtils.parseFloat(mChargeAccountEditText.getText().toString()) > 0) {
							mChargeBtn.setEnabled(true);
						} else {
							mChargeBtn.setEnabled(false);
						}
					}
				} else {
					if (mDeleteBtn != null && mChargeBtn != null) {
						mDeleteBtn.setVisibility(View.GONE);
						mChargeBtn.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Starts the payment; in this class it is reached only from handleResponse once the quota
	 * check passes without a prompt, and it repeats checkQuota's checks on the current field text.
	 */
	private void doPay() {
		if (mChargeAccountEditText == null || TextUtils.isEmpty(mChargeAccountEditText.getText().toString())) {
			return;
		}

		String amount = mChargeAccountEditText.getText().toString();
		if (StringUtils.parseFloat(amount) <= 0) {
			GlobalUtils.toast(mAct, ResUtils.getString(mAct, "bd_wallet_please_input_correct_charge_amount"));
			return;
		}
		if (!WalletLoginHelper.getInstance().isLogin()) {//登陆检查
			GlobalUtils.toast(mAct, "用户未登陆，请先登陆后再重试");
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("pay_from", "pay_from_balance_charge");
		// The amount goes through StringUtils.yuan2Fen; the second doPay argument is an empty
		// string, and the result comes back to onPayResult.
		param.put("pay_amount", StringUtils.yuan2Fen(amount));
		BaiduPay.getInstance().doPay(mAct, "", this, param);
	}

	/**
	 * Runs on a charge click. It stops with a toast for a non-positive amount or when the user is
	 * not logged in. Otherwise it shows the loading dialog (id -1) and sends bean 18, whose
	 * outcome arrives in handleResponse or handleFailure; both of them dismiss that dialog.
	 */
	private void checkQuota() {
		if (mChargeAccountEditText == null || TextUtils.isEmpty(mChargeAccountEditText.getText().toString())) {
			return;
		}
		String amount = mChargeAccountEditText.getText().toString();
		if (StringUtils.parseFloat(amount) <= 0) {
			GlobalUtils.toast(mAct, ResUtils.getString(mAct, "bd_wallet_please_input_correct_charge_amount"));
			return;
		}
		if (!WalletLoginHelper.getInstance().isLogin()) {//登陆检查
			GlobalUtils.toast(mAct, "用户未登陆，请先登陆后再重试");
			return;
		}
		//开始检查流程
		WalletGlobalUtils.safeShowDialog(mAct, -1, "");
		ChargeQuotaCheckBean bean = (ChargeQuotaCheckBean) BalanceBeanFactory.getInstance().getBean(mAct, 18, BEAN_TAG);
		bean.setAmount(StringUtils.yuan2Fen(amount));
		bean.setResponseCallback(this);
		bean.execBean();
	}

	/**
	 * Requests the tip text and the customer-service entry (bean 19); a success fills mTip and the
	 * menu, and a failure is ignored.
	 */
	private void initLicaiPromptTip() {
		RechargePromptBean bean = (RechargePromptBean) BalanceBeanFactory.getInstance().getBean(mAct, 19, BEAN_TAG);
		bean.setResponseCallback(this);
		bean.execBean();
	}

	/**
	 * Opens the quota page from the quota dialog's positive button.
	 */
	public void jumpQuotaUrl(String url) {
		BaiduWalletDelegate.getInstance().openH5Module(this, url, true);
	}

	@Override
	public void handleFailure(int id, int statusCode, String info) {
		// Dismisses the loading dialog whichever bean failed.
		WalletGlobalUtils.safeDismissDialog(mAct, -1);
		switch (id) {
		case 18://充值前的对数值判断失败
			// A server message is toasted directly; without one, the base class handles the
			// failure.
			if (TextUtils.isEmpty(info)) {
				super.handleFailure(id, statusCode, info);
			} else {
				GlobalUtils.toast(mAct, info);
			}
			break;
		case 19://获取提示语和客服url
			break;
		default:
			super.handleFailure(id, statusCode, info);
		}
	}

	@Override
	public void handleResponse(int id, Object response, String msg) {
		switch (id) {
		case 18://充值前的对数值判断
			WalletGlobalUtils.safeDismissDialog(mAct, -1);
			if (response != null) {
				BalanceChargeQuotaCheckResponse res = (BalanceChargeQuotaCheckResponse) response;
				if (res == null) {
					return;
				}
				mRes = res;
				// The auth prompt comes first, so a level-zero user with a prompt never reaches
				// the quota check or payment. Each prompt is shown only when its text is
				// non-empty, so a flag set without text falls through to the next step.
				if (res.isLevelZero() && !TextUtils.isEmpty(res.getAuthPrompt())) {//未实名，弹框
					WalletGlobalUtils.safeShowDialog(mAct, DIALOG_PROMPT_FOR_AUTH, res.getAuthPrompt());
					return;
				}
				if (res.isExceedQuota() && !TextUtils.isEmpty(res.getQuotaPrompt())) {//当前用户等级超额度,弹框
					WalletGlobalUtils.safeShowDialog(mAct, DIALOG_PROMPT_FOR_QUOTA, res.getQuotaPrompt());
					return;
				}
				doPay();
			}

			break;
		case 19://获取提示语和客服url
			// A null or wrongly typed response leaves mTip and the menu unchanged.
			if (response == null || !(response instanceof RechargePromptResponse)) {
				return;
			}
			RechargePromptResponse res = (RechargePromptResponse) response;
			mTip.setText(res.licai_prompt);

			if (!TextUtils.isEmpty(res.customer_service_copy)) {
				// Removing the old entry first keeps a repeated response from adding item 100004
				// twice.
				if (mBdMenu.findItem(100004) != null) {
					mBdMenu.removeItem(100004);
				}

				mBdMenu.add(100004, res.customer_service_copy,
						res.customer_service_icon);
				mBdMenu.notifyMenuSetChanged();
				// The URL is stored together with adding the item; the click handler still skips
				// it if it is empty.
				mCustomerServiceUrl = res.customer_service_url;
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clearing the text fires the watcher, which hides this button and disables charging.
		if (v.getId() == ResUtils.id(mAct, "bd_wallet_charge_account_del")) {
			if (mChargeAccountEditText != null) {
				mChargeAccountEditText.setText("");
			}
		} else if (v.getId() == ResUtils.id(mAct, "bd_wallet_gotocharge_btn")) {
			checkQuota();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the soft keyboard on entry so the amount can be typed at once.
		mAct.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setContentView(ResUtils.layout(mAct, "wallet_balance_charge"));
		initActionBar("bd_wallet_balance_charge");
		// initView runs before the prompt request because that request's response writes to mTip
		// and mBdMenu.
		initView();
		initLicaiPromptTip();
	}

	@Override
	public void onDestroy() {
		// Removes every bean created under BEAN_TAG before the base teardown.
		BeanManager.getInstance().removeAllBeans(BEAN_TAG);
		super.onDestroy();
	}

	@Override
	public void onPayResult(int statusCode, String resultDesc) {
		// Codes 0 and 1 both report RESULT_OK and close the screen; 2 and any other code only log,
		// leaving the user on this screen to try again.
		if (statusCode == 0) {
			mAct.setResult(Activity.RESULT_OK);
			finish();
		} else if (statusCode == 1) {
			mAct.setResult(Activity.RESULT_OK);
			finish();
		} else if (statusCode == 2) {
			LogUtil.d("ChargeDebug", "statusCode == 2 :取消充值");
		} else {
			LogUtil.d("ChargeDebug", "充值失败");
		}
	}

	@Override
	public boolean isHideLoadingDialog() {
		return false;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		// Fills the two prompt dialogs from mRes each time they are prepared; with mRes null the
		// dialog is left as it is.
		switch (id) {
		case DIALOG_PROMPT_FOR_AUTH:
			if (mRes == null) {
				return;
			}
			PromptDialog authDialog = (PromptDialog) dialog;
			authDialog.setMessage(mRes.getAuthPrompt());
			authDialog.setPositiveBtn(ResUtils.getString(mAct, "wallet_do_auth"), new OnClickListener() {

				@Override
				public void onClick(View v) {
					WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_PROMPT_FOR_AUTH);
					//jump to real name action page
					if (mRes != null && !TextUtils.isEmpty(mRes.getServiceType())) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("sdk_from", "32");
						params.put("service_type", mRes.getServiceType());
						BaiduWalletDelegate.getInstance().doRNAuth(getActivity(), params, new RNAuthCallBack() {

							@Override
							public void onRNAuthResult(int status, String describe) {
								// Only status 0 gets a toast; nothing here reruns the quota check,
								// so the user presses charge again.
								if (status == 0) {
									GlobalUtils.toast(
											mAct,
											ResUtils.getString(mAct, "wallet_balance_do_auth_finish"));
								}
							}
						});
					}
				}
			});
			authDialog.setNegativeBtn(ResUtils.getString(mAct, "wallet_base_close"), new OnClickListener() {

				@Override
				public void onClick(View v) {
					WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_PROMPT_FOR_AUTH);
				}
			});
			break;
		case DIALOG_PROMPT_FOR_QUOTA:
			if (mRes == null) {
				return;
			}
			PromptDialog quotaDialog = (PromptDialog) dialog;
			quotaDialog.setMessage(mRes.getQuotaPrompt());
			quotaDialog.setPositiveBtn(ResUtils.getString(mAct, "wallet_promote_limit"), new OnClickListener() {

				@Override
				public void onClick(View v) {
					WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_PROMPT_FOR_QUOTA);
					//jump to web page
					if (mRes != null && !TextUtils.isEmpty(mRes.getQuotaProcessUrl())) {
						jumpQuotaUrl(mRes.getQuotaProcessUrl());
					}
				}
			});
			quotaDialog.setNegativeBtn(ResUtils.getString(mAct, "wallet_base_close"), new OnClickListener() {

				@Override
				public void onClick(View v) {
					WalletGlobalUtils.safeDismissDialog(mAct, DIALOG_PROMPT_FOR_QUOTA);
				}
			});
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	public boolean isWindowNightMode() {
		return false;
	}

}
