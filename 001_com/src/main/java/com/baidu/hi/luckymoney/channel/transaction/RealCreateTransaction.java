/*
 * Finishes creating a lucky-money packet once the wallet reports its payment status, and tells a
 * MoneyStatusCallback what state the packet is in. doWorkflow first signals onMoneyClosed, then
 * branches on the WALLET_PAY_STATUS. For SUCCESS or PAYING it uses the pay notify already held by
 * the TcpPayNotifyProcessor, or waits for one through execute. It accepts the notify only if the
 * code is success and the money id matches; otherwise it falls back to a QueryCreateStatusRequest
 * to learn the server-side status. CANCEL and every other status are reported as local wallet
 * errors, and each branch unregisters the pay-notify processor from the LuckyMoneyChannelClient.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelClient;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.MoneyStatusCallback;
import com.baidu.hi.luckymoney.channel.request.QueryCreateStatusRequest;
import com.baidu.hi.luckymoney.channel.response.QueryCreateStatusResponse;
import com.baidu.hi.luckymoney.channel.model.LM_MONEY_STATUS;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.model.LuckyMoneyPayNotify;
import com.baidu.hi.luckymoney.channel.processor.QueryCreateStatusProcessor;
import com.baidu.hi.luckymoney.channel.processor.TcpPayNotifyProcessor;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.wallet.WALLET_PAY_STATUS;

public class RealCreateTransaction extends AbstractChannelTransaction{

  private static final String TAG = "LuckyMoneyRealCreateTransaction";

  private final String moneyId;
  private final WALLET_PAY_STATUS walletPayStatus;
  private final LmChannelType channelType;
  private final TcpPayNotifyProcessor payNotifyProcessor;
  private final String bduss;
  private final Context context;
  private final MoneyStatusCallback statusCallback;
  private final long timestamp;
  /**
   * Computed once in the constructor and returned as the request id, so every callback from one
   * transaction carries the same id.
   */
  private final int hashCode;

  public RealCreateTransaction(String moneyId, WALLET_PAY_STATUS walletPayStatus,
      LmChannelType channelType, TcpPayNotifyProcessor payNotifyProcessor, String bduss,
      Context context, MoneyStatusCallback statusCallback){
    this.moneyId = moneyId;
    this.statusCallback = statusCallback;
    this.walletPayStatus = walletPayStatus;
    this.channelType = channelType;
    this.payNotifyProcessor = payNotifyProcessor;
    this.bduss = bduss;
    this.context = context;
    timestamp = System.currentTimeMillis();
    hashCode = hashCode();
  }

  @Override protected LM_CHANNEL_CODE doWorkflow() {
    LogUtil.lm(TAG, "Wallet notify pay finished.");
    if(statusCallback != null){
      // Fired before the pay status is examined, so the callback gets it on cancel and error paths
      // too.
      statusCallback.onMoneyClosed(getRequestId(), moneyId);
    }
    switch (walletPayStatus){
      // SUCCESS and PAYING share one path: PAYING is not rejected here, and the outcome is decided
      // by the pay notify or the status query.
      case SUCCESS:
      case PAYING:
        LogUtil.lm(TAG, "Wallet Pay Success.");
        try {
          // getResult gives a notify that has already arrived; null means none has come yet, so
          // execute is called to obtain one.
          LuckyMoneyPayNotify payNotify = (LuckyMoneyPayNotify) payNotifyProcessor.getResult();
          if(payNotify == null){
            LogUtil.lm(TAG, "Try to waiting for PayNotify.");
            payNotify = (LuckyMoneyPayNotify) payNotifyProcessor.execute();
          }else{
            LogUtil.lm(TAG, "Already got PayNotify.");
          }
          LogUtil.lm(TAG, "Remove Event Message Listener for PayNotify.");
          // Unregistered before the notify is inspected, so the listener is dropped whether the
          // notify matches or not.
          LuckyMoneyChannelClient.getInstance().removeListener(payNotifyProcessor);
          // All three must hold. For example, a successful notify for money id "B" while this
          // transaction holds "A" fails the equals test and triggers the status query below.
          if(payNotify.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS
              && !TextUtils.isEmpty(payNotify.getMoneyId())
              && payNotify.getMoneyId().equals(moneyId)){
            LogUtil.lm(TAG, "Get the right PayNotify, notify user the luckyMoney ID.");
            if(statusCallback != null){
              // The packet is reported as UNFINISHED under the notify's id, which equals moneyId
              // at this point.
              statusCallback.onMoneyStatus(getRequestId(), payNotify.getMoneyId(),
                  LM_MONEY_STATUS.UNFINISHED);
            }
            return LM_CHANNEL_CODE.RESULT_SUCCESS;
          }else{
            // The notify does not match this money, so ask the server for its status.
            LogUtil.lm(TAG, "Get the wrong PayNotify. " + payNotify.getCode());
            QueryCreateStatusRequest statusRequest =
                new QueryCreateStatusRequest(moneyId, channelType, bduss, context);
            LogUtil.lm(TAG, statusRequest.toString());
            QueryCreateStatusResponse statusResponse =
                (QueryCreateStatusResponse) new QueryCreateStatusProcessor(statusRequest).execute();
            LogUtil.lm(TAG, statusResponse.toString());
            // On success the server's status for moneyId is forwarded; any other code becomes a
            // channel error with the server message.
            if(statusResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS){
              if(statusCallback != null){
                statusCallback.onMoneyStatus(getRequestId(), moneyId, statusResponse.getMoneyStatus());
              }
            }else {
              if(statusCallback!=null){
                statusCallback.onChannelError(getRequestId(), statusResponse.getCode(),
                    statusResponse.getErrorMsg());
              }
            }
            // Returns the status query's code, not the mismatched notify's code.
            return statusResponse.getCode();
          }
        } catch (Exception e) {
          // Any exception from the processors, the casts or the callbacks lands here. The listener
          // is removed again because the exception may have come before the removal above.
          LogUtil.lme(TAG, "Pay Result Error.", e);
          if(statusCallback != null){
            statusCallback.onChannelError(getRequestId(), LM_CHANNEL_CODE.LOCAL_EXCEPTION_ERROR,
                LM_CHANNEL_CODE.LOCAL_EXCEPTION_ERROR.getName());
          }
          LogUtil.lm(TAG, "Remove Event Message Listener for PayNotify.");
          LuckyMoneyChannelClient.getInstance().removeListener(payNotifyProcessor);
        }
        // Reached only through the catch block, since both branches inside the try return.
        return LM_CHANNEL_CODE.LOCAL_EXCEPTION_ERROR;
      case CANCEL:
        LogUtil.lm(TAG, "Local Wallet Cancelled. " + walletPayStatus);
        if(statusCallback != null){
          // The cancel message comes from the wallet status itself rather than from the channel
          // code.
          statusCallback.onChannelError(getRequestId(), LM_CHANNEL_CODE.LOCAL_WALLET_CANCELLED,
              walletPayStatus.getMsg());
        }
        LogUtil.lm(TAG, "Remove Event Message Listener for PayNotify.");
        LuckyMoneyChannelClient.getInstance().removeListener(payNotifyProcessor);
        return LM_CHANNEL_CODE.LOCAL_WALLET_CANCELLED;
      default:
        // Any status other than SUCCESS, PAYING or CANCEL ends here as LOCAL_WALLET_ERROR.
        LogUtil.lm(TAG, "Local Wallet Error. " + walletPayStatus);
        if(statusCallback != null){
          statusCallback.onChannelError(getRequestId(), LM_CHANNEL_CODE.LOCAL_WALLET_ERROR,
              walletPayStatus.getMsg());
        }
        LogUtil.lm(TAG, "Remove Event Message Listener for PayNotify.");
        LuckyMoneyChannelClient.getInstance().removeListener(payNotifyProcessor);
        return LM_CHANNEL_CODE.LOCAL_WALLET_ERROR;
    }
  }


  @Override protected ChannelErrorCallback getCallback() {
    return statusCallback;
  }

  @Override public String getTag(){
    return TAG + timestamp;
  }

  @Override protected boolean checkParameters() {
    // statusCallback is not required; every call on it is guarded by a null check instead.
    return !TextUtils.isEmpty(moneyId) && walletPayStatus != null
        && payNotifyProcessor != null && channelType != null
        && !TextUtils.isEmpty(bduss) && context != null;
  }

  @Override protected int getRequestId() {
    return hashCode;
  }
}
