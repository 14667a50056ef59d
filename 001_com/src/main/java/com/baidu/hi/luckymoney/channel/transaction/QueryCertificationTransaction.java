/*
 * Asks the server for a user's certification status on a lucky-money channel and reports the
 * answer through a CertificationCallback. doWorkflow builds a QueryCertificationRequest from the
 * stored context, uid, channel type and bduss. It runs the request through a
 * CertificationProcessor and passes the response code to exactly one callback method. The other
 * overrides give the base class the callback, a log tag, a parameter check and a request id.
 */
package com.baidu.hi.luckymoney.channel.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.AbstractChannelTransaction;
import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.callback.CertificationCallback;
import com.baidu.hi.luckymoney.channel.callback.ChannelErrorCallback;
import com.baidu.hi.luckymoney.channel.request.QueryCertificationRequest;
import com.baidu.hi.luckymoney.channel.response.QueryCertificationResponse;
import com.baidu.hi.luckymoney.channel.model.LmChannelType;
import com.baidu.hi.luckymoney.channel.processor.CertificationProcessor;
import com.baidu.hi.utils.LogUtil;

public class QueryCertificationTransaction extends AbstractChannelTransaction{

  private static final String TAG = "LuckyMoneyQueryCertificationTransaction";

  private final Context context;
  private final long uid;
  private final LmChannelType channelType;
  private final CertificationCallback certificationCallback;
  private final String bduss;
  /**
   * Captured at construction and appended to the tag, so instances created in different
   * milliseconds log under different tags.
   */
  private final long timestamp;

  public QueryCertificationTransaction(Context context, long uid,
      LmChannelType channelType, CertificationCallback certificationCallback, String bduss){
    this.uid = uid;
    this.context = context;
    this.channelType = channelType;
    this.certificationCallback = certificationCallback;
    this.bduss = bduss;
    timestamp = System.currentTimeMillis();
  }

  @Override protected LM_CHANNEL_CODE doWorkflow() {
    QueryCertificationRequest queryCertificationRequest = new
      QueryCertificationRequest(context, uid, channelType, bduss);
    LogUtil.lm(TAG, queryCertificationRequest.toString());
    // The processor's result is cast, so a response of any other type throws ClassCastException
    // out of doWorkflow.
    QueryCertificationResponse queryCertificationResponse = (QueryCertificationResponse)
      new CertificationProcessor(queryCertificationRequest).execute();
    LogUtil.lm(TAG, queryCertificationResponse.toString());
    // The branches are exclusive and tested in this order; a response that is neither auth-failed
    // nor successful goes to onChannelError with the server's error message.
    if(queryCertificationResponse.isAuthFailed()){
      if(certificationCallback != null){
        certificationCallback.
            onCertificationResult(getRequestId(), queryCertificationResponse.getCode(),
                queryCertificationResponse.getCertificationResult());
      }
    }else if(queryCertificationResponse.isSuccess()){
      if(certificationCallback != null){
        certificationCallback.
            onCertificationError(getRequestId(), queryCertificationResponse.getCode());
      }
    }else {
      if(certificationCallback!=null){
        certificationCallback.onChannelError(getRequestId(), queryCertificationResponse.getCode(),
            queryCertificationResponse.getErrorMsg());
      }
    }
    // The same code is returned whichever branch ran, so the caller and the callback see one
    // result.
    return queryCertificationResponse.getCode();
  }

  @Override protected ChannelErrorCallback getCallback() {
    return certificationCallback;
  }

  @Override public String getTag(){
    return TAG + "@" + timestamp;
  }

  /**
   * Rejects a zero uid, an empty or null bduss, and a null callback, context or channel type.
   */
  @Override protected boolean checkParameters() {
    return context != null && certificationCallback != null
        && uid != 0 && channelType != null && !TextUtils.isEmpty(bduss);
  }

  /**
   * Unlike the other transaction classes, this calls hashCode() on each request instead of caching
   * it in a field.
   */
  @Override protected int getRequestId() {
    return hashCode();
  }
}
