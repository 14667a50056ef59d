/*
 * Refreshes a stored public-account agent: given an AgentInfo, it looks up current data by imid
 * through AgentInfoLogic and writes the looked-up record with PublicAccountDBUtil.updateEntity.
 */
package com.baidu.hi.logic;

import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.entity.AgentInfo;

class ContactSaveCallback implements Callback {
    final AgentInfoLogic logic;
    
    ContactSaveCallback(AgentInfoLogic logic) {
        this.logic = logic;
    }
    
    @Override
    public void doInEnd(Object obj) {
        AgentInfo info = (AgentInfo) obj;
        if (info != null) {
            // 按 imid 重新获取信息后再写库
            logic.getAgentInfoByImid(info.getImid(), new Callback() {
                @Override
                public void doInEnd(Object obj) {
                    AgentInfo item = (AgentInfo) obj;
                    // A null lookup result leaves the stored record unchanged.
                    if (item != null) {
                        PublicAccountDBUtil.getInstance().updateEntity(item);
                    }
                }
                
            });
        }
    }
}
