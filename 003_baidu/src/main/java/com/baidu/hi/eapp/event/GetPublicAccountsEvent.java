/*
 * Event whose list of fetched AgentInfo entries is set through setPublicAccounts; it reads back
 * null until that call.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.entity.AgentInfo;

import java.util.List;

/**
 * 获取到公众号信息: the public accounts whose data has just been fetched.
 */
public class GetPublicAccountsEvent extends BaseEvent {
    private List<AgentInfo> publicAccounts;

    public List<AgentInfo> getPublicAccounts() {
        return publicAccounts;
    }

    public void setPublicAccounts(final List<AgentInfo> publicAccounts) {
        this.publicAccounts = publicAccounts;
    }
}
