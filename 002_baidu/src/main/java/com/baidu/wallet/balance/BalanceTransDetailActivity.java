/*
 * Shows one balance transaction passed in through the intent extra "wallet_balance_trans_info".
 * onCreate closes the screen if that extra is missing or of the wrong type, then looks up the row
 * views and fills them from the AccountInfo. The behav value picks whether the amount appears in
 * the income row, the outcome row or neither. The channel, time, type and remark fields are set in
 * every case.
 */
package com.baidu.wallet.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.balance.datamodel.BalanceTransResponse;
import com.baidu.wallet.core.beans.BeanActivity;

public class BalanceTransDetailActivity extends BeanActivity {
	/**
	 * Set once in onCreate before initView and initData; initData relies on it being non-null.
	 */
	private BalanceTransResponse.AccountInfo mAccountInfo;
	/**
	 * Row containers; initData hides the income and outcome rows together with their separator
	 * views when behav rules them out.
	 */
	private LinearLayout mIncomell;
	private LinearLayout mOutcomell;
	private LinearLayout mTransDill;
	private LinearLayout mTransTypell;
	private LinearLayout mTransRemarkll;
	private LinearLayout mTransTimell;
	private TextView mIncomeTv;
	private TextView mOutcomeTv;
	private TextView mTransDiTv;
	private TextView mTransTypeTv;
	private TextView mTransRemarkTv;
	private TextView mTransTimeTv;
	private View mIncomeSeperate;
	private View mOutcomeSeperate;
	private View mTransTypeSeperate;
	private View mTransDiSeperate;
	private View mTransTimeSeperate;

	private void initView() {
		mIncomell = (LinearLayout) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_income_ll"));
		mOutcomell = (LinearLayout) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_outcome_ll"));
		mTransDill = (LinearLayout) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_trans_di_ll"));
		mTransTypell = (LinearLayout) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_trans_type_ll"));
		mTransRemarkll = (LinearLayout) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_remark_ll"));
		mTransTimell = (LinearLayout) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_time_ll"));
		mIncomeSeperate = findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_income_separate"));
		mOutcomeSeperate = findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_outcome_separate"));
		mTransTypeSeperate = findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_trans_type_separate"));
		mTransDiSeperate = findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_trans_di_separate"));
		mTransTimeSeperate = findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_time_ll"));
		mIncomeTv = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_income"));
		mOutcomeTv = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_outcome"));
		mTransDiTv = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_trans_di"));
		mTransTypeTv = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_trans_type"));
		mTransRemarkTv = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_remark"));
		mTransTimeTv = (TextView) findViewById(ResUtils.id(mAct, "bd_wallet_balance_trans_detail_time"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.layout(mAct, "wallet_balance_trans_detail"));
		initHomeActionBar("wallet_balance_trans_detail");
		// With no extras the screen closes before any view lookup, so initData never runs with a
		// null mAccountInfo.
		Bundle b = getIntent().getExtras();
		if (b == null) {
			finish();
			return;
		}
		Object object = b.get("wallet_balance_trans_info");
		// A value of another type closes the screen the same way a missing one does.
		if (object == null || !(object instanceof BalanceTransResponse.AccountInfo)) {
			finish();
			return;
		}
		mAccountInfo = (BalanceTransResponse.AccountInfo) object;
		// initView comes first because initData writes to the views it looks up.
		initView();
		initData();
	}

	@Override
	public void handleResponse(int id, Object response, String msg) {

	}

	private void initData() {
		//mAccountInfo.behav,1 支出 2 收入
		if (mAccountInfo.behav == 2) {
			mOutcomell.setVisibility(View.GONE);
			mOutcomeSeperate.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mAccountInfo.amount)) {
				mIncomeTv.setText(String.format(ResUtils.getString(mAct, "bd_wallet_yuan"), mAccountInfo.amount));
			}
		} else if (mAccountInfo.behav == 1) {
			mIncomell.setVisibility(View.GONE);
			mIncomeSeperate.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(mAccountInfo.amount)) {
				mOutcomeTv.setText(String.format(ResUtils.getString(mAct, "bd_wallet_yuan"), mAccountInfo.amount));
			}
		} else {
			mOutcomell.setVisibility(View.GONE);
			mOutcomeSeperate.setVisibility(View.GONE);
			mIncomell.setVisibility(View.GONE);
			mIncomeSeperate.setVisibility(View.GONE);
		}

		// These four fields are set whatever behav is; a null value shows as empty text.
		mTransDiTv.setText(mAccountInfo.trans_di);
		mTransTimeTv.setText(mAccountInfo.date);
		mTransTypeTv.setText(mAccountInfo.trans_type_name);
		mTransRemarkTv.setText(mAccountInfo.remark);
	}
}
