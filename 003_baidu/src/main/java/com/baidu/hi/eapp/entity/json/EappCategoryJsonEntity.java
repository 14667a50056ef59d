/*
 * Maps one app category from JSON: its name, its order, its class_id and the agent_ids it lists.
 * The two snake_case keys are renamed to camelCase fields.
 */
package com.baidu.hi.eapp.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.util.List;

public class EappCategoryJsonEntity extends BaseEntity {
    private int order;
    private String name;
    @JSONField(name = "agent_ids")
    private List<Long> agentIds;
    @JSONField(name = "class_id")
    private int classId;

    public List<Long> getAgentIds() {
        return agentIds;
    }

    public int getClassId() {
        return classId;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    /**
     * 是否为未通过审核的应用类别.
     * @return 是：true, 否：false.
     */
    public boolean isUnAuthedCategory() {
        // An int field defaults to 0, so a category parsed from JSON with no class_id key also
        // makes this return true. A class_id of 3 returns false.
        return classId == 0;
    }

    public void setAgentIds(final List<Long> agentIds) {
        this.agentIds = agentIds;
    }

    public void setClassId(final int classId) {
        this.classId = classId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOrder(final int order) {
        this.order = order;
    }
}
