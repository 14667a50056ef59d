/*
 * Sends a relay request that moves a lucky-money packet from a source chat to a target chat, and
 * reports the result to a LuckyMoneyLikeCallback. doWorkflow packs the source and target chat
 * types and ids into LuckyMoneyRelayParams. It builds a RelayRequest with the user type, baidu id,
 * money id, construction timestamp and session fields, and runs it through a RelayProcessor. On a
 * success code the callback gets the like extension, money status and like status; any other code
 * is reported as a channel error. The returned code is the one the callback saw.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.callback.LuckyMoneyLikeCallback;
import com.baidu.hi.luckymoney.channel.params.LuckyMoneyRelayParams;
import com.baidu.hi.luckymoney.channel.request.RelayRequest;
import com.baidu.hi.luckymoney.channel.response.RelayResponse;
import com.baidu.hi.luckymoney.channel.model.LM_CHAT_TYPE;
import com.baidu.hi.luckymoney.channel.model.LM_USER_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.RelayProcessor;
import com.baidu.hi.utils.LogUtil;

public class RelayTransaction extends AbstractChannelTransaction {

  private static final String TAG = "LuckyMoneyRelayTransaction";

  private final LM_USER_TYPE userType;
  private final String moneyId;
  private final String baiduId;
  private final LM_CHAT_TYPE fromType;
  private final long fromId;
  private final LM_CHAT_TYPE targetType;
  private final long targetId;
  private final LmChannelType channelType;
  private final String bduss;
  private final Context context;
  private final LuckyMoneyLikeCallback likeCallback;
  /**
   * Set at construction and used both in the log tag and inside the RelayRequest, so the request
   * carries creation time, not execution time.
   */
  private final long timestamp;
  private final int hashCode;

  public RelayTransaction(LM_USER_TYPE userType, String baiduId, String moneyId,
      LM_CHAT_TYPE fromType, long fromId, LM_CHAT_TYPE targetType, long targetId,
      LmChannelType channelType, String bduss, Context context,
      LuckyMoneyLikeCallback likeCallback){
    this.userType = userType;
    this.baiduId = baiduId;
    this.moneyId = moneyId;
    this.fromType = fromType;
    this.fromId = fromId;
    this.targetType = targetType;
    this.targetId = targetId;
    this.channelType = channelType;
    this.bduss = bduss;
    this.context = context;
    this.likeCallback = likeCallback;
    timestamp = System.currentTimeMillis();
    // Cached once so every callback and the returned request id share the same value.
    hashCode = hashCode();
  }

  @Override protected LM_CHANNEL_CODE doWorkflow() {
    LuckyMoneyRelayParams relayParams = new LuckyMoneyRelayParams();
    relayParams.setFromType(fromType);
    relayParams.setFromId(fromId);
    relayParams.setTargetType(targetType);
    relayParams.setTargetId(targetId);
    // The construction timestamp is passed here, so re-running the same transaction sends the same
    // timestamp.
    RelayRequest otherRequest =
        new RelayRequest(baiduId, moneyId, userType, relayParams, timestamp,
            channelType, bduss, context);
    LogUtil.lm(TAG, otherRequest.toString());
    RelayResponse otherResponse = (RelayResponse) new RelayProcessor(otherRequest).execute();
    LogUtil.lm(TAG, otherResponse.toString());
    // Only RESULT_SUCCESS counts as success; every other code, including server errors, goes to
    // onChannelError.
    if(otherResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS){
      if(likeCallback != null){
        likeCallback.onLike(getRequestId(), otherResponse.getLikeExtension(),
            otherResponse.getMoneyStatus(), otherResponse.getLikeStatus());
      }
    }else {
      if(likeCallback!=null){
        likeCallback.onChannelError(getRequestId(), otherResponse.getCode(),
            otherResponse.getErrorMsg());
      }
    }
    return otherResponse.getCode();
  }

  @Override protected ChannelErrorCallback getCallback() {
    return likeCallback;
  }

  @Override public String getTag(){
    return TAG + timestamp;
  }

  @Override protected boolean checkParameters() {
    // Chat types, chat ids and the callback are not checked, so null types, zero ids and a null
    // likeCallback all pass.
    return userType != null
        && !TextUtils.isEmpty(baiduId)
        && !TextUtils.isEmpty(moneyId)
        && channelType != null
        && !TextUtils.isEmpty(bduss)
        && context != null;
  }

  @Override protected int getRequestId() {
    return hashCode;
  }
}
