/*
 * Callback interface for anything that wants to handle a delivered android.os.Message.
 */
package com.baidu.hi.luckymoney;

import android.os.Message;

interface DelayedMessageListener {
	
	/**
	 * 处理消息
	 */
	public void handleMessage(Message msg);
}
