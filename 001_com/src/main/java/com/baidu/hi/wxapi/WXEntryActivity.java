/*
 * Receives the callback intent from the WeChat SDK and lets IWXAPI dispatch it to onReq or onResp.
 * A response is forwarded as a local broadcast, and the screen finishes on every path. The only
 * state is the api handle, which onCreate builds before the first intent is handled.
 */
package com.baidu.hi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.PreferenceUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页: WeChat starts this screen with the result of a share. The result goes on, as the
 * bundle WeChat wrote, in a local broadcast "com.baidu.hi.share.wx" that WXShare listens to; the
 * screen then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read from preferences, so it must have been stored there before the share
        // callback arrives.
        String appId = PreferenceUtil.getString(this, "baidu_hi_wx_appId", "");
        api = WXAPIFactory.createWXAPI(this, appId, true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // An intent that is not WeChat's reply has nothing to hand on.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from the WeChat side are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG, "onResp errCode=" + resp.errCode + ", transaction=" + resp.transaction);
        Bundle data = new Bundle();
        // toBundle copies the response fields, including errCode and transaction, into the bundle
        // that becomes the broadcast's extras.
        resp.toBundle(data);
        Intent result = new Intent("com.baidu.hi.share.wx");
        result.putExtras(data);
        // LocalBroadcastManager delivers only to receivers registered in this app's own process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
