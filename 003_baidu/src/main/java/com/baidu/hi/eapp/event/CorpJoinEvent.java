package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 加入企业: posted when the user has joined a corp, so the join pages can close.
 */
public class CorpJoinEvent extends BaseEvent {
}
