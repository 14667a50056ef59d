/*
 * Wraps one BaseCommand and sends it through the NetManager singleton. setCommand must come before
 * send, and send returns sendCommand's int result unchanged.
 */
package com.baidu.hi.common.request;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.net2.NetManager;

public abstract class TcpRequest {

	private BaseCommand command;
	
	public void setCommand(BaseCommand command) {
		this.command = command;
	}
	
	/**
	 * 通过NetManager将BaseCommand发送
	 */
	public int send() {
		return NetManager.getInstance().sendCommand(command);
	}

	public BaseCommand getCommand() {
		return command;
	}
	
}
