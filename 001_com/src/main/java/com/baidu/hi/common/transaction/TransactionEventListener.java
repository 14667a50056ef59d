package com.baidu.hi.common.transaction;

/**
 * TransactionEventListener字面意思是交易事件监听器，它的作用是监听并处理交易事件(数据)。
 */
public interface TransactionEventListener {

}
