/*
 * Builds the body-less group query_create request, version 1.0, which adds no parameters beyond
 * the group base's uid.
 */
package com.baidu.hi.bean.command;

/**
 * query_create
 */
public class GroupQueryCreateCommand extends GroupCommand {

	public GroupQueryCreateCommand() {
		super("query_create", "1.0");
	}

	public static String getCommandKey() {
		return "group:query_create";
	}

	@Override
	protected String buildContent() {
		return null;
	}
}
