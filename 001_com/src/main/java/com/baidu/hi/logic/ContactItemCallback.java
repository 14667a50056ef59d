/*
 * Splits a list result into single agents: each AgentInfo is handed, in list order, to the wrapped
 * callback as its own doInEnd call.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.AgentInfo;

import java.util.List;

class ContactItemCallback implements Callback {
    final Callback callback;
    
    final AgentInfoLogic logic;
    
    ContactItemCallback(AgentInfoLogic logic, Callback callback) {
        this.logic = logic;
        this.callback = callback;
    }
    
    @Override
    public void doInEnd(Object obj) {
        @SuppressWarnings("unchecked")
        List<AgentInfo> list = (List<AgentInfo>) obj;
        // A null list produces no calls at all, not even a null one.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AgentInfo info = list.get(i);
                if (null != callback) {
                    callback.doInEnd(info);
                }
            }
        }
    }
}
