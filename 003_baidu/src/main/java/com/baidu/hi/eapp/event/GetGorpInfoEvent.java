/*
 * Event that holds one corp name, set once by the constructor and read back through getCorpName.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 获取企业信息: carries the corp's name as its root department shows it.
 */
public class GetGorpInfoEvent extends BaseEvent {
    private final String corpName;

    public GetGorpInfoEvent(final String corpName) {
        this.corpName = corpName;
    }

    public String getCorpName() {
        return corpName;
    }
}
