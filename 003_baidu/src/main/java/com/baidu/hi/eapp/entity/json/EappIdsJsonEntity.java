/*
 * Maps an app's agent_id, lm and puid from JSON, renaming only agent_id to the camelCase agentId.
 * Each of the three long fields reads 0 when its key is absent.
 */
package com.baidu.hi.eapp.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

public class EappIdsJsonEntity extends BaseEntity {
    @JSONField(name = "agent_id")
    private long agentId;
    private long lm;
    private long puid;

    public long getAgentId() {
        return agentId;
    }

    public long getLm() {
        return lm;
    }

    public long getPuid() {
        return puid;
    }

    public void setAgentId(final long agentId) {
        this.agentId = agentId;
    }

    public void setLm(final long lm) {
        this.lm = lm;
    }

    public void setPuid(final long puid) {
        this.puid = puid;
    }
}
