/*
 * Paged group command get_card2, version 2.5, sending gid, pagesize, page and timestamp as string
 * params.
 */
package com.baidu.hi.group.command;

import com.baidu.hi.bean.command.GroupCommand;

public class GetCardsRequest extends GroupCommand {
    public final long gid;
    private final int page;
    private final int pageSize;
    private final long timestamp;

    public GetCardsRequest(final long gid, final int page, final int pageSize, final long timestamp) {
        super("get_card2", "2.5");
        this.gid = gid;
        this.page = page;
        this.pageSize = pageSize;
        this.timestamp = timestamp;
        addParam("gid", Long.toString(gid));
        addParam("pagesize", Integer.toString(pageSize));
        addParam("page", Integer.toString(page));
        addParam("timestamp", Long.toString(timestamp));
    }

    @Override
    protected String buildContent() {
        // A null body means all request data travels in the params the constructor adds; the page,
        // pageSize and timestamp fields are not read by this code.
        return null;
    }
}
