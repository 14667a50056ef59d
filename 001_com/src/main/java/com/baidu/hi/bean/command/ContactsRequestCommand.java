/*
 * Builds a query:get_latest_contacts request that carries the uid and the page window only as
 * params; buildContent returns null, so no body is sent.
 */
package com.baidu.hi.bean.command;

/**
 * query:get_latest_contacts：拉取最近联系人的一页（ContactsLatestResponse 解析返回）。参数都在命令头里，
 * 没有命令体。
 */
public class ContactsRequestCommand extends QueryCommand {

    public ContactsRequestCommand(final long uid, final int pageStart, final int pageSize) {
        super("get_latest_contacts", "1.0");
        addParam("uid", String.valueOf(uid));
        // page_start and page_size are sent as decimal strings without any range check.
        addParam("page_start", String.valueOf(pageStart));
        addParam("page_size", String.valueOf(pageSize));
    }

    public static String getCommandKey() {
        return "query:get_latest_contacts";
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
