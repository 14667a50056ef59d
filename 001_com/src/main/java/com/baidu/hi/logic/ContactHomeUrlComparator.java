/*
 * Orders agents by their home URL strings using String.compareTo, which compares UTF-16 code units
 * and is case-sensitive.
 */
package com.baidu.hi.logic;

import com.baidu.hi.entity.AgentInfo;

import java.util.Comparator;

class ContactHomeUrlComparator implements Comparator<AgentInfo> {
    
    final AgentInfoLogic logic;
    
    ContactHomeUrlComparator(AgentInfoLogic logic) {
        this.logic = logic;
    }
    
    /**
     * Both agents need a non-null home URL, or compareTo throws.
     */
    @Override
    public int compare(AgentInfo info1, AgentInfo info2) {
        // 升序排列
        return info1.getHomeUrl().compareTo(info2.getHomeUrl());
    }
}
