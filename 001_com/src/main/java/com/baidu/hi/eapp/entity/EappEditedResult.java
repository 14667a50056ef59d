/*
 * Request entry for editing an app, holding two agent ids, an order and a class id under the
 * snake_case names the request uses, with a toString that prints all four.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.BaseEntity;

/**
 * 类名称：EappEditedResult
 * 类描述：编辑Eapp的请求结构
 */
public class EappEditedResult extends BaseEntity {

    /**
     * Two separate ids are kept: app_agent_id in the request naming and agentId in camel case.
     * Each has its own setter, and neither is filled from the other.
     */
    private long app_agent_id;
    private int order;
    private int class_id;
    private long agentId;

    public long getAgentId() {
        return agentId;
    }

    public long getApp_agent_id() {
        return app_agent_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public int getOrder() {
        return order;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setApp_agent_id(long app_agent_id) {
        this.app_agent_id = app_agent_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "EappEditedResult{" +
                "app_agent_id=" + app_agent_id +
                ", order=" + order +
                ", class_id=" + class_id +
                ", agentId=" + agentId +
                '}';
    }
}
