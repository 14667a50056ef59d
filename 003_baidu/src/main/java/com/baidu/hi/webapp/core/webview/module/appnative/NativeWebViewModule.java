/*
 * Gives web pages native webview actions under the "appnative.webview" path: opening URLs,
 * toggling the swipe-back gesture, confirming group-app tasks and passing messages between
 * webviews. Pages join named message scopes with addMsgKey and removeMsgKey, and msgSend delivers
 * a key and message through the web support object. The static msgRcvListener is the native side
 * that pushes messages into a page's JS listener. visibilityChange stores a JS callback in the
 * listener registry inherited from HiListenerModule, keyed by LISTENER_VISIBILITY_CHANGE, so
 * native code can later fire it. Most methods read their input as the helper's data string and
 * reply through success, fail or complete.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.jsbridge.common.IWebView;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.jsbridge.module.WritableJBMap;
import com.baidu.hi.ui.swipe.SwipeBackActivity;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.presenters.PageMsgFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiListenerModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给JSBridge的原生接口模块
 */
@SuppressWarnings("unused")
public class NativeWebViewModule extends HiListenerModule{
    private final static String TAG = "NativeWebViewModule";
    private static final String CALL_PATH = "appnative.webview";
    /**
     * Registry key shared between visibilityChange and the native code that fires the visibility
     * event.
     */
    public static final String LISTENER_VISIBILITY_CHANGE = "LISTENER_VISIBILITY_CHANGE";

    @Override
    public String getModuleName() {
        return CALL_PATH;
    }

    /** 回调JS端的消息接收监听
     * @param webView 接收消息的webview
     * @param messages 回传的消息，可以为空
     */
    public static void msgRcvListener(IWebView webView, Object... messages) {
        // Calls the fixed JS path BdHiJs.appnative.webview.msgRcvListener on the given webview,
        // passing the messages as they are, including none.
        callJsListener("BdHiJs.appnative.webview.msgRcvListener", webView, messages);

    }

    /**
     * 打开路由
     * @param url string 需要打开的条转链接
     */
    @JSBridgeMethod
    public void load(final String url) {
        // Unlike openURL, the URL goes through checkUrlAndStartNewWebview rather than straight to
        // a new common webview.
        getWebSupport().checkUrlAndStartNewWebview(url);
    }
    /**
     * 添加当前webview之间能相互发送消息的作用域
     * @param jb 数据为作用域的key
     */
    @JSBridgeMethod
    public void addMsgKey(final JBMap jb) {
        BridgeCallHelper helper = new BridgeCallHelper(jb);
        String msgKey = helper.getDataString();
        // Empty or missing data fails with "data fail" and leaves the scopes unchanged.
        if (TextUtils.isEmpty(msgKey)) {
            helper.fail("data fail");
            return;
        }
        getWebSupport().addMsgKey(msgKey);
        helper.success("success");
    }
    /**
     * 删除当前webview的作用域
     * @param jb 数据为需要删除的作用域key
     */
    @JSBridgeMethod
    public void removeMsgKey(final JBMap jb) {
        BridgeCallHelper helper = new BridgeCallHelper(jb);
        String msgKey = helper.getDataString();
        if (TextUtils.isEmpty(msgKey)) {
            helper.fail("data fail");
            return;
        }
        getWebSupport().removeMsgKey(msgKey);
        helper.success("success");
    }

    /**
     * 发送消息给指定的作用域内的webview
     * @param jb 数据为消息json:
     * key,消息的key值
     * msg,消息内容
     * @see com.baidu.hi.webapp.core.webview.presenters.PageMsgFastJson
     */
    @JSBridgeMethod
    public void msgSend(final JBMap jb){
        BridgeCallHelper helper = new BridgeCallHelper(jb);
        // The data must be JSON with the fields key and msg, parsed into PageMsgFastJson below.
        if (TextUtils.isEmpty(helper.getDataString())) {
            helper.fail("data fail");
            return;
        }
        try {
            PageMsgFastJson pageMsgFastJson = JSON.parseObject(helper.getDataString(), PageMsgFastJson.class);
            if (pageMsgFastJson != null) {
                // If parsing yields null, nothing is sent but the page still gets success; any
                // parse exception gives fail with "data fail".
                getWebSupport().msgSend(pageMsgFastJson.getKey(), pageMsgFastJson.getMsg());
            }
            helper.success("success");
        } catch (Exception e) {
            helper.fail("data fail");
        }
    }

    /**
     * 在新的webview中打开url
     * @param url 需要打开的条转连接
     */
    @JSBridgeMethod
    public void openURL(final String  url) {
        getWebSupport().startNewCommonWebview(url);
    }

    /**
     * Reads {"disable": bool} from the data: true turns swipe-back off, and a missing field counts
     * as false, which turns it back on. Empty data or invalid JSON produces no callback at all.
     */
    @JSBridgeMethod
    public void disablePopGesture(final JBMap jb) {
        BridgeCallHelper helper = new BridgeCallHelper(jb);
        String data = helper.getDataString();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                boolean disable = jsonObject.optBoolean("disable", false);

                Context context = getContext();
                // Contexts that are not a SwipeBackActivity skip the change but still report
                // complete.
                if (context instanceof SwipeBackActivity) {
                    ((SwipeBackActivity) context).setSwipeBackEnable(!disable);
                }

                helper.complete();
            } catch (JSONException e) {
                LogUtil.e(TAG, "", e);
            }
        }
    }

    /**
     * JS端监听页面显示隐藏处理
     * @param map 包含页面显示隐藏时的回调
     */
    @JSBridgeMethod
    public void visibilityChange(final JBMap map) {
        // The map captured here is read on every visibility event, and its callback under
        // BridgeCallHelper.CALLBACK receives the action map; if the page gave no callback, the
        // event is dropped.
        registerJsFunction(NativeWebViewModule.LISTENER_VISIBILITY_CHANGE, new ActionMsg() {
            @Override
            public void callback(WritableJBMap action, Object object) {
                JBCallback jbCallback = map.getCallback(BridgeCallHelper.CALLBACK);
                if (jbCallback != null) {
                    jbCallback.apply(action);
                }
            }
        });
    }

    /**
     * 确认任务回调
     * @param jb 数据为包含taskID的json
     */
    @JSBridgeMethod
    public void taskCallbackConfirm(JBMap jb) {
        BridgeCallHelper helper = new BridgeCallHelper(jb);
        String data = helper.getDataString();
        // Null or empty data fails at once, before any parsing.
        if(data==null || data.length() <= 0) {
            helper.fail();
            return;
        }
        String taskID;
        try {
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(data);
            // Data like {"taskID":"t1"} yields "t1"; a null parse result or a missing field leaves
            // taskID null, which fails below, while unparseable data fails here.
            taskID = json == null ? null : json.getString("taskID");
        } catch (Exception e) {
            helper.fail();
            return;
        }
        if(taskID != null){
            // The page is told complete before GroupAppManager confirms the task, so the reply
            // does not wait for the confirmation.
            helper.complete();
            GroupAppManager.getInstance().confirmTask(taskID);
        }
        else{
            helper.fail();
        }
    }
}
