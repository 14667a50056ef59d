/*
 * Builds the group get_monicker request with no body; gid is a public field here and is not sent
 * as a parameter.
 */
package com.baidu.hi.bean.command;

/**
 * get_monicker, get_monicker_notify 获取群名片
 */
public class GetMonickersCommand extends GroupCommand {
	public long gid;

	public GetMonickersCommand() {
		super("get_monicker", "1.0");
	}

	public static String getCommandKey() {
		return "group:get_monicker";
	}

	@Override
	protected String buildContent() {
		return null;
	}
}
