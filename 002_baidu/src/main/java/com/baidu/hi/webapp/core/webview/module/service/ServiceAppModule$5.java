/*
 * Listens for the reply to one session-id request among several issued for a list of selected
 * contacts. Each instance owns one list index. A response with code 200 and a non-empty session_id
 * stores that id on the contact at that index. Both the fail and receive paths bump the shared
 * static counter ServiceAppModule.getSessionIdsCallbackTimes. Whichever response comes last resets
 * the counter, hands the list to callSelectsSuccess and finishes the selection activities.
 */
package com.baidu.hi.webapp.core.webview.module.service;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.entity.CharacterContacts;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ShareUtils;
import com.baidu.hi.webapp.utils.HiMap;

import java.util.List;

final class ServiceAppModule$5 implements MessageListener {
    /**
     * Position in the list of the contact this response belongs to.
     */
    final int index;
    final List list;
    final HiMap result;
    final Activity[] selectActivitys;

    ServiceAppModule$5(final List list, final int index, final HiMap result, final Activity[] selectActivitys) {
        this.list = list;
        this.index = index;
        this.result = result;
        this.selectActivitys = selectActivitys;
    }

    @Override
    public void fail(final int errCode, final String body) {
        LogUtil.E("ServiceAppModule", "---getSelectContactSessionFaile---" + errCode + "   url:" + body);
        // Failures still count, so one failed request cannot keep the result from being delivered.
        ++ServiceAppModule.getSessionIdsCallbackTimes;
        if (ServiceAppModule.getSessionIdsCallbackTimes == this.list.size()) {
            ServiceAppModule.getSessionIdsCallbackTimes = 0;
            ServiceAppModule.callSelectsSuccess(this.result, this.list);
            ShareUtils.finishActivities(this.selectActivitys);
        }
    }

    @Override
    public void receive(final String body) {
        final JSONObject object = JSONObject.parseObject(body);
        LogUtil.D("ServiceAppModule", "---getSessionReceive--" + object.toString());
        final int code = object.getInteger("code");
        if (code == 200) {
            final JSONObject dataJson = object.getJSONObject("data");
            if (dataJson != null) {
                final String sessionId = dataJson.getString("session_id");
                if (!TextUtils.isEmpty(sessionId)) {
                    ((CharacterContacts) this.list.get(this.index)).setSessionid(sessionId);
                }
            }
        }
        // 所有会话请求都返回后才回调结果并关闭选择页
        ++ServiceAppModule.getSessionIdsCallbackTimes;
        // With three contacts, the third response of any kind brings the counter to 3, which
        // equals the list size. Resetting it to 0 readies it for the next batch.
        if (ServiceAppModule.getSessionIdsCallbackTimes == this.list.size()) {
            ServiceAppModule.getSessionIdsCallbackTimes = 0;
            ServiceAppModule.callSelectsSuccess(this.result, (List<CharacterContacts>)this.list);
            ShareUtils.finishActivities(this.selectActivitys);
        }
    }
}
