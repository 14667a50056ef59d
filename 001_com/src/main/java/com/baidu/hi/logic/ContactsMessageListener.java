/*
 * HTTP listener that parses a "contacts" JSON array into AgentInfo objects through
 * logic.parseAgentInfo and hands the full list to the wrapped callback; a failed request hands it
 * null.
 */
package com.baidu.hi.logic;

import android.text.TextUtils;

import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactsMessageListener implements com.baidu.hi.http.MessageListener {
    final Callback callback;
    
    final AgentInfoLogic logic;
    
    ContactsMessageListener(AgentInfoLogic logic, Callback callback) {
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
        // An empty body returns with no callback call.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            List<AgentInfo> list = new ArrayList<AgentInfo>();
            JSONObject json = new JSONObject(result);
            // A missing "contacts" key yields a non-null default that fails JSONArray parsing and
            // lands in the catch.
            String contacts = json.optString("contacts");
            if (null != contacts) {
                JSONArray contactsJson = new JSONArray(contacts);
                // Zero contacts also end silently, not with an empty list.
                if (contactsJson.length() <= 0) {
                    return;
                }
                LogUtil.d("PublicAccountLogic", "get getPublicAccountInfo success");
                for (int i = 0; i < contactsJson.length(); i++) {
                    JSONObject obj = contactsJson.getJSONObject(i);
                    list.add(logic.parseAgentInfo(obj));
                }
                callback.doInEnd(list);
            }
        } catch (Exception e) {
            // Catches every Exception, not only JSON errors, so a failure inside parseAgentInfo or
            // inside the callback itself is logged and swallowed.
            LogUtil.e("", "Exception", e);
        }
        
    }
    
}
