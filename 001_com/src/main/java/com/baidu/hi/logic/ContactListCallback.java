/*
 * Stores every agent of a fetched list through logic.saveAgentInfo, then signals the wrapped
 * callback that the work is over by passing null rather than the list.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.AgentInfo;

import java.util.List;

class ContactListCallback implements Callback {
    final Callback callback;
    
    final AgentInfoLogic logic;
    
    ContactListCallback(AgentInfoLogic logic, Callback callback) {
        this.logic = logic;
        this.callback = callback;
    }
    
    @Override
    public void doInEnd(Object obj) {
        
        try {
            List<AgentInfo> list = (List<AgentInfo>) obj;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AgentInfo info = list.get(i);
                    logic.saveAgentInfo(info);
                }
            }
        } finally {
            // Runs even when the list is null or a save throws, so the caller is always signalled;
            // an exception still propagates afterwards.
            if (null != callback) {
                callback.doInEnd(null);
            }
        }
    }
}
