/*
 * Asks for latest-contacts changes since the stored timestamp for that list. It adds paging
 * parameters taken from pageParams, which must be non-null, and builds no body.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.bean.response.QueryChangeResponse;
import com.baidu.hi.logic.IncrementalUpdateLogic;
import com.baidu.hi.page.PageParams;

public class LatestContactsChangeCommand extends QueryChangeListCommand {
    public LatestContactsChangeCommand(PageParams pageParams) {
        super(String.valueOf(IncrementalUpdateLogic.getInstance().getChangeTimestamp(
            QueryChangeResponse.E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_LATEST_CONTACTS)),
            QueryChangeResponse.E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_LATEST_CONTACTS);
        addParam("count", String.valueOf(pageParams.getCount()));
        addParam("page_start", String.valueOf(pageParams.getStartPage()));
        addParam("page_size", String.valueOf(pageParams.getPageSize()));
        // latest_msg_count is filled from pageParams.getEndPage(), not from a separate message
        // count.
        addParam("latest_msg_count", String.valueOf(pageParams.getEndPage()));
    }

    @Override
    protected String buildContent() {
        return null;
    }
}
