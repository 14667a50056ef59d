/*
 * Event that pairs the raw authority code with the list url, both fixed when it is built.
 */
package com.baidu.hi.eapp.event;

import com.baidu.hi.BaseEvent;

/**
 * 企业管理权限: the user's manage authority in the corp as the server reports it, 1 for a manager,
 * 0 for none, with the url of the manager's application list.
 */
public class GetManageAuthorityEvent extends BaseEvent {
    private final int authority;
    private final String applicationUrl;

    public GetManageAuthorityEvent(final int authority, final String applicationUrl) {
        this.authority = authority;
        this.applicationUrl = applicationUrl;
    }

    public boolean hasAuthority() {
        // Only the exact value 1 counts; any other code, such as 0 or a negative one, gives false.
        return authority == 1;
    }

    public int getAuthority() {
        return authority;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }
}
