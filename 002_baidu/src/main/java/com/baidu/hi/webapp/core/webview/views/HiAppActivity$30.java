/*
 * Routes an app message from the page through GroupManager.routeAppMsg. The agent id comes from
 * hiAppKey when it is numeric, or else from AgentLogic's current agent. If neither gives a
 * positive id, an error is logged and nothing is sent. A new message id, made from a random UUID,
 * goes first to the ROUTE_APP_MSG_READY_CALLBACK function if registered, then to the routing call.
 * The routing result goes to a new RouteAppMsgCallback.
 */
package com.baidu.hi.webapp.core.webview.views;

import com.baidu.hi.group.logic.GroupManager;
import com.baidu.hi.logic.AgentLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.webapp.utils.JsFunction;

import java.util.List;
import java.util.UUID;

class HiAppActivity$30 implements Runnable {
    final String val$data;
    final HiAppActivity this$0;
    final boolean val$needEncrypt;
    final List val$paramList;
    final String val$errorDestUsers;

    HiAppActivity$30(HiAppActivity activity, String data, boolean needEncrypt, List paramList, String errorDestUsers) {
        this.this$0 = activity;
        this.val$data = data;
        this.val$needEncrypt = needEncrypt;
        this.val$paramList = paramList;
        this.val$errorDestUsers = errorDestUsers;
    }

    @Override
    public void run() {
        LogUtil.I("HiAppActivity", "hashcode: " + hashCode() + " APP_MSG::onAppMsgRouteEvent:: data->" + "|");
        long agentId = 0L;
        if (StringUtils2.isNumeric(this.this$0.hiAppKey))
            agentId = Long.valueOf(this.this$0.hiAppKey);
        // A key that parses to 0 or less falls back to the current agent id.
        if (agentId <= 0L)
            agentId = AgentLogic.getInstance().getCurrentAgentId();
        // Only a positive id from either source lets routing go ahead.
        if (agentId <= 0L) {
            LogUtil.e("HiAppActivity", "routeAppMsg get agentId error data|agentId" + this.val$data + "|" + agentId);
            return;
        }
        // Removing the four dashes turns the 36-character UUID string into 32 characters.
        String msgId = UUID.randomUUID().toString().replace("-", "").trim();
        JsFunction readyCallback = (JsFunction) this.this$0.jsFunctionMap.get("ROUTE_APP_MSG_READY_CALLBACK");
        // The page gets the message id before routeAppMsg is called.
        if (readyCallback != null)
            readyCallback.call(msgId);
        GroupManager.getInstance().routeAppMsg(agentId, msgId, this.val$needEncrypt, this.val$paramList, this.val$data, this.val$errorDestUsers, this.this$0.new RouteAppMsgCallback());
    }
}
