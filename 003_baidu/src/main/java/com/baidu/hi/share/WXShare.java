/*
 * Shares a web page to WeChat through the Tencent open SDK and reports the result to a
 * ShareCallback. The constructor registers the app and a local broadcast receiver for the action
 * "com.baidu.hi.share.wx". shareWebpage sends a request tagged with a fresh transaction id, and
 * the receiver acts only on broadcasts carrying that same id. It converts the WeChat error code,
 * then calls onFinish. The callback must be set before the reply arrives or the broadcast is
 * dropped, and onDestroy must be called to unregister the receiver and the app.
 */
package com.baidu.hi.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 参照 {@link ShareApi} 接口,实现对接 微信 分享接口,具体方式根据传入的 类型决定,参看 {@link WXShareType}
 */
public class WXShare implements ShareApi {

    /**
     * 微信分享的方式,
     * {@link #WX_TIMELINE} 朋友圈
     * {@link #WX_FAVORITE} 收藏
     * 其他值 session
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WXShareType {
    }

    // 具体的分享回调,需要注册监听
    ShareCallback callback;
    /**
     * Created and registered once in the constructor with the application context, so it is not
     * tied to any activity.
     */
    private final IWXAPI api;
    /**
     * Starts empty; a broadcast without a transaction extra yields null, and "".equals(null) is
     * false, so such a broadcast is ignored.
     */
    String transactionId = "";
    /**
     * Fixed at construction and read only by getScene to pick where the message goes.
     */
    private final int shareType;

    /**
     * 回调监听
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no callback set there is nobody to tell, so the reply is dropped rather than
            // queued.
            if (callback == null || intent == null || intent.getExtras() == null) {
                return;
            }
            Bundle data = intent.getExtras();
            // Only the id of the latest share is kept, so once a new share starts, a reply to an
            // earlier share from this instance is ignored.
            if (!transactionId.equals(data.getString("_wxapi_baseresp_transaction"))) {
                return;
            }
            int result = data.getInt("_wxapi_baseresp_errcode");
            String msg = data.getString("_wxapi_baseresp_errstr");

            LogUtil.w("WXShare", "result:" + result + ", msg=" + msg);
            // 将微信返回的错误码转换为分享回调的错误码
            switch (result) {
                case -6:
                    callback.onFailure(-5, msg);
                    break;
                case -5:
                    callback.onFailure(-4, msg);
                    break;
                case -4:
                    callback.onFailure(-3, msg);
                    break;
                case -3:
                    callback.onFailure(-2, msg);
                    break;
                case -2:
                    callback.onFailure(-1, msg);
                    break;
                case 0:
                    callback.onSuccess(null);
                    break;
                default:
                    callback.onFailure(-6, msg);
                    break;
            }
            // Runs after either the success or the failure branch, so each matched reply ends with
            // exactly one onFinish.
            callback.onFinish();
        }
    };

    /**
     * 初始化Api 以及 分享监听
     *
     * @param appId 封装的appId
     */
    WXShare(@WXShareType int shareType, String appId) {
        this.shareType = shareType;
        api = WXAPIFactory.createWXAPI(HiApplication.getInstance(), appId, true);
        api.registerApp(appId);
        // The receiver hears only local broadcasts within this process that use this exact action
        // string.
        IntentFilter filter = new IntentFilter("com.baidu.hi.share.wx");
        LocalBroadcastManager.getInstance(HiApplication.getInstance()).registerReceiver(receiver, filter);
    }

    /**
     * 检查是否安装了微信客户端,并对改用户进行提示
     *
     * @return true 已安装
     */
    private boolean checkWxInstalled() {
        // When WeChat is missing, a toast tells the user and the caller gets false.
        if (api.isWXAppInstalled()) {
            return true;
        }
        MiscUtils.showToast(R.string.wx_not_installed);
        return false;

    }

    /**
     * 获取分享的会话类型
     *
     * @return int 类型
     */
    private int getScene() {
        // For example, shareType 2 gives the timeline scene, 3 gives favorites, and any other
        // value, such as 0, gives a chat session.
        switch (shareType) {
            case WXShare.WX_TIMELINE:
                return SendMessageToWX.Req.WXSceneTimeline;
            case WXShare.WX_FAVORITE:
                return SendMessageToWX.Req.WXSceneFavorite;
            default:
                return SendMessageToWX.Req.WXSceneSession;
        }
    }

    @Override
    public ShareApi setCallback(@Nullable ShareCallback callback) {
        // Returns this so calls can be chained, e.g. setCallback(cb).shareWebpage(...); passing
        // null makes the receiver ignore every reply.
        this.callback = callback;
        return this;
    }

    /**
     * 根据webpageUrl 以及对应的图标,还有描述,来进行分享
     *
     * @param webpageUrl  链接
     * @param title       标题
     * @param description 描述
     * @param thumb       图标
     */
    @Override
    public ShareApi shareWebpage(@NonNull String webpageUrl, @NonNull String title
            , @NonNull String description, @Nullable Object thumb) {
        // Nothing is sent and no callback method runs here, not even onFinish, so callers must not
        // wait for one.
        if (!checkWxInstalled()) {
            return this;
        }
        //初始化一个WXWebpageObject对象,填写分享的网页链接
        WXWebpageObject web = new WXWebpageObject();
        web.webpageUrl = webpageUrl;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(web);
        msg.title = title;
        msg.description = description;
        // A thumb that is neither byte[] nor Bitmap is skipped, and the message goes out without a
        // thumbnail.
        if(thumb != null){
            if (thumb instanceof byte[]) {
                msg.thumbData = (byte[]) thumb;
            } else if (thumb instanceof Bitmap) {
                msg.setThumbImage((Bitmap) thumb);
            }
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A new id from the current time in milliseconds, e.g. "web:" followed by the millis
        // value, replaces the previous one before sending, so the receiver matches only this
        // request.
        transactionId = "web:" + System.currentTimeMillis();
        req.transaction = transactionId;
        req.message = msg;
        req.scene = getScene();
        api.sendReq(req);
        return this;
    }

    /**
     * 进行 APi 回调接口的释放
     */
    @Override
    public void onDestroy() {
        // Undoes both registrations made in the constructor; after this the instance no longer
        // receives replies.
        LocalBroadcastManager.getInstance(HiApplication.getInstance()).unregisterReceiver(receiver);
        if (api != null) {
            api.unregisterApp();
        }
    }


    /**
     * 微信分享的方式,除 session 外还有 timeline 跟
     * 收藏,如果后续要加可以参看
     * {@link SendMessageToWX} WXScene 类
     */
    private static final int WX_TIMELINE = 2;
    /**
     * Read by getScene: 2 selects the timeline scene, 3 selects favorites.
     */
    private static final int WX_FAVORITE = 3;
}
