/*
 * Sends a try-open request for a lucky-money packet and reports the response code through a
 * ChannelCodeCallback. doWorkflow builds a TryopenRequest from the money id, channel type, bduss
 * and context and runs it through a TryopenProcessor. It then records a click statistic in
 * AppStateUtil based on the packet type. The response code is both delivered to the callback and
 * returned.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.ChannelCodeCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.request.TryopenRequest;
import com.baidu.hi.luckymoney.channel.response.TryopenResponse;
import com.baidu.hi.luckymoney.channel.model.LM_PACKET_TYPE;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.TryopenProcessor;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.LogUtil;

public class TryopenTransaction extends AbstractChannelTransaction{

  private static final String TAG = "LuckyMoneyTryopenTransaction";

  private final String moneyId;
  private final LM_PACKET_TYPE packetType;
  private final LmChannelType channelType;
  private final String bduss;
  private final Context context;
  private final ChannelCodeCallback channelCodeCallback;
  private final long timestamp;
  private final int hashCode;

  public TryopenTransaction(String moneyId, LM_PACKET_TYPE packetType, LmChannelType channelType,
      String bduss, Context context, ChannelCodeCallback channelCodeCallback){
    this.moneyId = moneyId;
    this.packetType = packetType;
    this.channelType = channelType;
    this.bduss = bduss;
    this.context = context;
    this.channelCodeCallback = channelCodeCallback;
    timestamp = System.currentTimeMillis();
    // Stored once so the request id stays the same for every callback of this transaction.
    hashCode = hashCode();
  }

  @Override protected LM_CHANNEL_CODE doWorkflow() {
    TryopenRequest tryopenRequest =
        new TryopenRequest(moneyId, channelType, bduss, context);
    TryopenResponse tryopenResponse =
        (TryopenResponse) new TryopenProcessor(tryopenRequest).execute();
    // The request is logged after it has run, so both log lines appear together even if execution
    // takes time.
    LogUtil.lm(TAG, tryopenRequest.toString());
    LogUtil.lm(TAG, tryopenResponse.toString());
    if(tryopenResponse.getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS){
      if(channelCodeCallback != null){
        // On success only the code is delivered; the response carries no other data to the
        // callback.
        channelCodeCallback.onChannelCode(getRequestId(), tryopenResponse.getCode());
      }
    }else {
      if(channelCodeCallback!=null){
        channelCodeCallback.onChannelError(getRequestId(), tryopenResponse.getCode(),
            tryopenResponse.getErrorMsg());
      }
    }
    // Count the click by packet type.
    if(packetType != null){
      // Counting runs after the callback and whatever the response code, so a failed try-open is
      // still counted; a null packetType skips it.
      LogUtil.lm(TAG, "countLuckyMoneyClick " + packetType);
      switch (packetType){
        case NORMAL:
          AppStateUtil.countNormalLuckyMoneyClick();
          break;
        case RANDOM:
          AppStateUtil.countRandomLuckyMoneyClick();
          break;
        // Packet types other than NORMAL and RANDOM are not counted.
        default:
          break;
      }
    }
    return tryopenResponse.getCode();
  }

  @Override protected ChannelErrorCallback getCallback() {
    return channelCodeCallback;
  }

  @Override public String getTag(){
    return TAG + timestamp;
  }

  @Override protected boolean checkParameters() {
    // packetType and the callback are optional; both are null-checked in doWorkflow instead.
    return !TextUtils.isEmpty(moneyId) && channelType != null
        && !TextUtils.isEmpty(bduss) && context != null;
  }

  @Override protected int getRequestId() {
    return hashCode;
  }
}
