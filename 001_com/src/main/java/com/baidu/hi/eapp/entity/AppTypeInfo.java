/*
 * Pairs an app's agent id with a type string; a corp entity carries one of these as its agent
 * info.
 */
package com.baidu.hi.eapp.entity;

/**
 * 应用及其类型信息
 */
public class AppTypeInfo {
    public long getAppAgentId() {
        return appAgentId;
    }

    public void setAppAgentId(long appAgentId) {
        this.appAgentId = appAgentId;
    }

    private long appAgentId;
    private String type;

    public void setType(String type) {
        this.type = type;
    }

}
