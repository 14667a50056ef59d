/*
 * Request callback that parses a reply holding a "contacts" JSON array into AgentInfo objects via
 * logic.parseAgentInfo and delivers the whole list to the wrapped callback; a failed request
 * delivers null.
 */
package com.baidu.hi.logic;

import com.baidu.hi.callback.RequestTag;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ContactsJsonCallback implements com.baidu.hi.callback.Callback {
    final Callback callback;
    
    final AgentInfoLogic logic;
    
    ContactsJsonCallback(AgentInfoLogic logic, Callback callback) {
        this.logic = logic;
        this.callback = callback;
    }
    
    @Override
    public void onFailure(RequestTag requestTag, String errorMessage) {
        callback.doInEnd(null);
    }
    
    @Override
    public void onSuccess(RequestTag requestTag, String result) {
        try {
            List<AgentInfo> list = new ArrayList<AgentInfo>();
            JSONObject json = new JSONObject(result);
            // A missing key gives a non-null default string, which the JSONArray constructor
            // rejects with a JSONException that is logged below.
            String contacts = json.optString("contacts");
            if (null != contacts) {
                JSONArray contactsJson = new JSONArray(contacts);
                // An empty array returns without calling the callback, so the caller hears nothing
                // for zero contacts.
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
        } catch (JSONException e) {
            // Any parse error ends here; the list built so far is dropped and the callback is not
            // called.
            LogUtil.e("PublicAccountLogic", "getPublicAccountInfo onSuccess", e);
        }
    }
    
}
