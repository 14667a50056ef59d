/*
 * Shows the result of a withdrawal using the response kept in BalanceDataCache: the estimated
 * message and three step tips with the create, handle and success times. Back does nothing and the
 * action bar's left zone is hidden, so the button is the way out: it reports success to
 * PayCallBackManager, posts "ev_withdraw_exit", clears the cache and closes. onDestroy clears the
 * cache again.
 */
package com.baidu.wallet.balance;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.apollon.eventbus.EventBus;
import com.baidu.apollon.utils.ResUtils;
import com.baidu.wallet.base.widget.BDResultStepsView;
import com.baidu.wallet.base.widget.BdActionBar;
import com.baidu.wallet.core.beans.BeanActivity;
import com.baidu.wallet.paysdk.PayCallBackManager;
import com.baidu.wallet.paysdk.datamodel.WithdrawResponse;
import com.baidu.wallet.paysdk.storage.BalanceDataCache;

/**
 * 提现结果页.
 * 
 */
public class WithdrawResultActivity extends BeanActivity implements OnClickListener {
    
    public static String BEAN_TAG = WithdrawResultActivity.class.getSimpleName();
    
    /** 结果信息. */
    public TextView mResultTitle;
    
    /** 其他提示信息. */
    public TextView mResultDetail;
    
    /** ”完成"button. */
    protected Button mButtonNext;
    
    public BDResultStepsView mStepsView;
    
    public WithdrawResponse mWithdrawRsp;
    
    public BdActionBar bdActionBar;
    
    @Override
    public void initActionBar(String title) {
        BdActionBar actionBar = ((BdActionBar) getActivity().findViewById(ResUtils.id(getActivity(), "bdactionbar")));
        if (actionBar != null) {
            actionBar.setTitle(ResUtils.string(getActivity(), title));
            actionBar.hideLeftZone();
        }
    }

    /**
     * No requests are issued here, so responses are ignored.
     */
    public void handleResponse(int taskId, Object obj, String msg) {
    }
    
    @Override
    public void onBackPressed() {
        // no reaction
    }
    
    @Override
    public void onClick(View view) {
        // 激活回调
        PayCallBackManager.callBackClientSuccess(this, "");
        this.postEventForExit("ev_withdraw_exit");
        BalanceDataCache.getInstance().clearBananceCache();
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(ResUtils.layout(getActivity(), "wallet_balance_withdraw_result"));
        mResultTitle = (TextView)findViewById(ResUtils.id(getActivity(), "ebpay_withdraw_result_tip"));
        mResultDetail = (TextView)findViewById(ResUtils.id(getActivity(), "ebpay_withdraw_other_tip"));
        mButtonNext = (Button)findViewById(ResUtils.id(getActivity(), "withdraw_success_bt"));
        
        mWithdrawRsp = BalanceDataCache.getInstance().getmWithdrawRsp();
        
        mStepsView = (BDResultStepsView) findViewById(ResUtils.id(getActivity(), "withdraw_result_step")); // steps
        // Without a cached response, success is still reported, the exit event posted and the
        // screen closed, since its views cannot be filled.
        if (mWithdrawRsp == null) {
            PayCallBackManager.callBackClientSuccess(this, "");
            this.postEventForExit("ev_withdraw_exit");
            finish();
            return;
        }
        // 设置提现结果提示信息
        mResultDetail.setText(mWithdrawRsp.estimated_msg);
        // 设置步骤提示
        mStepsView.setStepTipsTime(mWithdrawRsp.create_time, mWithdrawRsp.handle_time, mWithdrawRsp.success_time);
        mStepsView.setStepTips(
            ResUtils.getString(getActivity(), "wallet_withdraw_result_tips1"),
            ResUtils.getString(getActivity(), "wallet_withdraw_result_tips2"),
            ResUtils.getString(getActivity(), "wallet_withdraw_result_tips3"));
        initActionBar("bd_wallet_withdraw_result");
        mButtonNext.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing after teardown also covers exits that bypass the button, such as finish on a
        // missing response.
        BalanceDataCache.getInstance().clearBananceCache();
    }
    
    /**
     * Posts a named event with no payload on the shared event bus.
     */
    protected void postEventForExit(String eventName) {
        EventBus eventBus = EventBus.getInstance();
        EventBus.getInstance().post(eventBus.new Event(eventName, null));
    }
}
