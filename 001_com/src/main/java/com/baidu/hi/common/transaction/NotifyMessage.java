package com.baidu.hi.common.transaction;

/**
 * NotifyMessage定义交易响应通知的数据体。
 */
public class NotifyMessage {
}
