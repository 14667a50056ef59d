/*
 * Builds the group get request, version 4.0, which sends gid and a timestamp as parameters and has
 * no body; gid is also exposed as a public field.
 */
package com.baidu.hi.bean.command;

/**
 * get, get_notify
 */
public class GroupGetCommand extends GroupCommand {

	public final long gid;

	public GroupGetCommand(long gid, long timestamp) {
		super("get", "4.0");
		this.gid = gid;
		addParam("gid", String.valueOf(gid));
		addParam("timestamp", String.valueOf(timestamp));
	}

	public static String getCommandKey() {
		return "group:get";
	}

	@Override
	protected String buildContent() {
		return null;
	}
}
