/*
 * Requests a page of the block list using only query parameters, since buildContent supplies no
 * body.
 */
package com.baidu.hi.bean.command;

public class FriendGetBlockCommand extends FriendCommand {
    private final int pageSize;
    private final int page;

    public FriendGetBlockCommand(int pageSize, int page) {
        super("get_block", "2.0");
        this.pageSize = pageSize;
        this.page = page;
        this.addParams();
    }

    public static String getCommandKey() {
        return "friend:get_block";
    }

    private void addParams() {
        // A zero or negative size is left out, so (0, 3) sends only page=3.
        if (pageSize > 0) {
            addParam("pagesize", String.valueOf(pageSize));
        }
        addParam("page", String.valueOf(page));
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
