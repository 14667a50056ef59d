package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 企业信息查询完成: the corp data the login asks for has been stored.
 */
public class GetCorpEvent extends BaseEvent {
}
