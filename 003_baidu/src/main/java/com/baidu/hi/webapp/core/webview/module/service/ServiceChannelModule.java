/*
 * Gives web pages an app-message channel over the JS bridge under "service" and "channel". It
 * reports login state, routes a message with onReady and onComplete callbacks, relays pushed
 * messages, queries task status and reports unread counts. Most methods parse the JBMap data
 * string with fastjson. They register the page's callbacks under a listener name before asking
 * getWebSupport() or GroupAppManager to act, so a later call under that name reaches the page.
 * routeAppMsg also installs an AppMsgRouteListener that turns the route response into the JSON
 * sent to onComplete.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.jsbridge.module.JBCallback;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.webapp.core.webview.presenters.AppMsgPresenter;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import java.util.ArrayList;

public class ServiceChannelModule extends HiModule {

    private static final String TAG = "ServiceChannelModule";

    /**
     * Listener names passed to registerJsFunction by the bridge methods below.
     */
    public static final String LISTENER_PUSH_APP_MSG = "LISTENER_PUSH_APP_MSG";

    public static final String APP_MSG_STATUS_COMPLETE_CALLBACK = "APP_MSG_STATUS_COMPLETE_CALLBACK";


    // 路由消息接口
    public static final String ROUTE_APP_MSG_READY_CALLBACK = "ROUTE_APP_MSG_READY_CALLBACK";
    public static final String ROUTE_APP_MSG_COMPLETE_CALLBACK = "ROUTE_APP_MSG_COMPLETE_CALLBACK";

    public static final int SUCCESS = 200;
    public static final int PREGRESSING = 201;
    public static final int CANCLE = 203;

    public static final int ERROR = 400;
    public static final int FAILED = 401;
    public static final int NOEXISTS = 404;

    /**
     * 获取登录状态
     *
     * @param jbMap
     */
    @JSBridgeMethod
    public void connect(JBMap jbMap) {
        // Reports login state through the page's callbacks rather than success or fail. When the
        // status check below matches, ondisconnect is called with no arguments. Otherwise
        // onconnect receives a JSON string holding corpId and userId, both as strings. A missing
        // callback is skipped.
        final UserInfo2 userInfo2 = AccountUtil.getInstance().getCurrentUser();
        int status = userInfo2.isLogin;
        LogUtil.I(TAG, "service_channel:: connect status->" + status);
        // 5 表示已退出登录
        if (status == 5) {
            JBCallback jbCallback = jbMap.getCallback("ondisconnect");
            if (jbCallback != null) {
                jbCallback.apply();
            }
            LogUtil.I(TAG, "handle:: 不在线");
        } else {
            long corId = userInfo2.getCorpId();
            String uid = userInfo2.getUid();
            JSONObject params = new JSONObject();
            params.put("corpId", String.valueOf(corId));
            params.put("userId", String.valueOf(uid));
            JBCallback jbCallback = jbMap.getCallback("onconnect");
            if (jbCallback != null) {
                jbCallback.apply(params.toString());
            }
            LogUtil.I(TAG, "handle:: 在线");
        }
    }


    @JSBridgeMethod
    public void routeAppMsg(JBMap jbMap) {
        // If the data string does not parse to an object, nothing happens and no reply is sent.
        // needGuarantee defaults to false and containerAgentId to empty. dependencies stays null
        // when the array is absent or empty.
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);
        String data = bridgeCallHelper.getDataString();
        LogUtil.I(TAG, "service_channel:: routeAppMsg data->" + data);
        JSONObject params = JSON.parseObject(data);
        if (params != null) {
            boolean needGuarantee = false;
            if (params.containsKey("needGuarantee")) {
                needGuarantee = params.getBooleanValue("needGuarantee");
            }
            JSONArray dependenciesJson = null;
            if (params.containsKey("dependencies")) {
                dependenciesJson = params.getJSONArray("dependencies");
            }
            String containerAgentId = "";
            if (params.containsKey("containerAgentId")) {
                containerAgentId = params.getString("containerAgentId");
            }
            ArrayList<String> dependencies = null;
            if (dependenciesJson != null && dependenciesJson.size() > 0) {
                dependencies = new ArrayList<>();
                for (int i = 0; i < dependenciesJson.size(); i++) {
                    dependencies.add(dependenciesJson.getString(i));
                }
            }

            String content = params.getString("data");

            final JBCallback readyCallback = jbMap.getCallback("onReady");
            // Both route listeners are registered with OnceJSFunctionRegeditCallback and forward
            // their payload to the page's onReady or onComplete callback, if one was given.
            registerJsFunction(ROUTE_APP_MSG_READY_CALLBACK, new OnceJSFunctionRegeditCallback() {
                @Override
                public void onCall(String data, JBCallback callback) {
                    if (readyCallback != null) {
                        readyCallback.apply(data);
                    }
                }
            });

            final JBCallback jbCallback = jbMap.getCallback("onComplete");

            registerJsFunction(ROUTE_APP_MSG_COMPLETE_CALLBACK, new OnceJSFunctionRegeditCallback() {
                @Override
                public void onCall(String data, JBCallback callback) {
                    if (jbCallback != null) {
                        jbCallback.apply(data);
                    }
                }
            });

            // The route listener parses the response as an AppRoutePushModel and sends onComplete
            // a JSON string. It holds agentId and containerAgentId, the content re-parsed as an
            // object, the send status as code, the server id as taskId, an empty errMsg, and the
            // request and result times. A null response or parse result sends nothing, and an
            // exception while building sends an empty string.
            getWebSupport().setAppMsgRouteListener(new AppMsgPresenter.AppMsgRouteListener() {
                @Override
                public void onSuccess(String response) {
                    Object object = response == null ? null : JSON.parseObject(response, AppRoutePushModel.class);
                    if (object != null) {
                        try {
                            JSONObject routeMsg = new JSONObject();
                            if (object instanceof AppRoutePushModel) {
                                AppRoutePushModel appRoutePushModel = (AppRoutePushModel) object;
                                MsgModel msgModel = appRoutePushModel.routeApp;
                                routeMsg.put("agentId", msgModel.getAgent_id());
                                routeMsg.put("containerAgentId", appRoutePushModel.containerAgentId);
                                routeMsg.put("data", JSON.parseObject(msgModel.getCont()));
                                routeMsg.put("code", msgModel.getSend_status());
                                routeMsg.put("taskId", msgModel.getServer_id());
                                routeMsg.put("errMsg", "");
                                routeMsg.put("requestTime", msgModel.getTimestamp());
                                routeMsg.put("resultTime", System.currentTimeMillis());
                            } else if (object instanceof Integer) {
                                //超时等情况
                                routeMsg.put("code", (Integer) object);
                                routeMsg.put("taskId", "agent_id" + System.currentTimeMillis());
                                routeMsg.put("errMsg", "");
                            }
                            if (jbCallback != null) {
                                jbCallback.apply(routeMsg.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (jbCallback != null) {
                                jbCallback.apply("");
                            }
                        }
                    }
                }

            });

            // The route is requested only after both listeners and the route listener are in
            // place, so responses have somewhere to go.
            getWebSupport().routeAppMsg(needGuarantee, dependencies, content, containerAgentId);
        }
    }

    @JSBridgeMethod
    public void pushAppMsg(JBMap jbMap) {

        // Only stores the page's onreceiveMsg callback. Each payload later delivered under
        // LISTENER_PUSH_APP_MSG is forwarded to it, and no success or fail is sent.
        final JBCallback jbCallback = jbMap.getCallback("onreceiveMsg");

        registerJsFunction(LISTENER_PUSH_APP_MSG, new JSFunctionRegeditCallback() {
            @Override
            public void onCall(String data, JBCallback callback) {
                if (jbCallback != null) {
                    jbCallback.apply(data);
                }
            }
        });
    }

    @JSBridgeMethod
    public void appMsgStatus(final JBMap jbMap) {
        // Empty data fails with "data error", and data that parses to null fails with "no data".
        // Otherwise success is acknowledged before the query. The status arrives later through
        // onComplete, registered under APP_MSG_STATUS_COMPLETE_CALLBACK.
        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);
        String data = bridgeCallHelper.getDataString();
        if (data != null && data.length() > 0) {
            JSONObject dataJson = JSON.parseObject(data);
            if (dataJson != null) {
                bridgeCallHelper.success();
                // The key read is "taskID" with this exact capitalization. If it is missing, a
                // null id is passed to queryTaskStatus.
                String taskId = dataJson.getString("taskID");

                final JBCallback jbCallback = jbMap.getCallback("onComplete");
                registerJsFunction(APP_MSG_STATUS_COMPLETE_CALLBACK, new JSFunctionRegeditCallback() {
                    @Override
                    public void onCall(String data, JBCallback callback) {
                        if (jbCallback != null) {
                            jbCallback.apply(data);
                        }
                    }
                });
                // 根据taskId查询状态
                GroupAppManager.getInstance().queryTaskStatus(taskId);

            } else {
                bridgeCallHelper.fail(new Object[]{"no data"});
            }
        } else {
            bridgeCallHelper.fail(new Object[]{"data error"});
        }

    }

    @JSBridgeMethod
    public void appMsgUnreadCount(JBMap jbMap) {
        LogUtil.d(TAG, "appMsgUnreadCount");

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        String data = bridgeCallHelper.getDataString();

        if (data != null && data.length() > 0) {
            // success() is called as soon as the data is non-empty, before the data is parsed or
            // validated.
            bridgeCallHelper.success();
            LogUtil.d(TAG, "appMsgUnreadCount: " + data);
            JSONObject params = JSON.parseObject(data);
            if (params != null) {
                long groupId = params.getLongValue("groupId");
                // 未读消息数；isRouteServer 默认为 true
                int unreadCount = params.getIntValue("unReadCount");
                boolean isRouteServer = true;
                if (params.containsKey("isRouteServer")) {
                    isRouteServer = params.getBooleanValue("isRouteServer");
                }
                // Requires groupId greater than 0 and unreadCount of at least 0. Missing keys read
                // as 0, so a missing groupId fails and a missing unReadCount reports zero. For
                // example, {"groupId":12,"unReadCount":3} reports 3 unread for group 12 with
                // isRouteServer true.
                if (unreadCount >= 0 && groupId > 0) {
                    getWebSupport().reportAppUnread(groupId, unreadCount, isRouteServer);
                    bridgeCallHelper.success();
                } else {
                    bridgeCallHelper.fail();
                }
            } else {
                bridgeCallHelper.fail();
            }
        } else {
            bridgeCallHelper.fail();
        }

    }

    /**
     * The module answers under both the "service" and "channel" namespaces.
     */
    @Override
    public String[] getMultiModule() {
        return new String[]{"service", "channel"};
    }
}
