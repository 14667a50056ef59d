/*
 * HTTP listener that turns a single-contact JSON reply into an AgentInfo for the wrapped callback;
 * a failed request passes null instead.
 */
package com.baidu.hi.logic;

import android.text.TextUtils;

import com.baidu.hi.entity.AgentInfo;

import org.json.JSONObject;

class ContactMessageListener implements com.baidu.hi.http.MessageListener {
    final Callback callback;
    
    final AgentInfoLogic logic;
    
    ContactMessageListener(AgentInfoLogic logic, Callback callback) {
        this.logic = logic;
        this.callback = callback;
    }
    
    @Override
    public void fail(int statusCode, String errorMessage) {
        if (null != callback) {
            callback.doInEnd(null);
        }
    }
    
    @Override
    public void receive(String result) {
        // An empty body ends here without calling the callback, unlike fail, which reports null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonPersonalMsg = new JSONObject(result);
            // The contact must sit under the top-level "contact" key; without it nothing is
            // reported.
            if (!jsonPersonalMsg.has("contact")) {
                return;
            }
            // Parsing goes through AgentInfoLogic.getInstance(), not through the logic field.
            AgentInfo agentinfo = AgentInfoLogic.getInstance().parseAgentInfo(jsonPersonalMsg.getJSONObject("contact"));
            if (null == callback) {
                return;
            }
            callback.doInEnd(agentinfo);
        } catch (Exception e) {
            // Invalid JSON lands here and is only printed, so the callback is not called.
            e.printStackTrace();
        }
    }
    
}
