/*
 * Holds a request to add people to a call: the call type and tid, member ids, phone numbers, and
 * enabled and muted flags. The lists are kept by reference, so later changes by the caller show
 * through.
 */
package com.baidu.hi.voice.request;

import java.util.List;

public class AddMemberRequest {
    public final long tid;
    public final int type;
    public final List<Long> members;
    public final List<String> phones;

    public final boolean muted;
    public final boolean enabled;

    public AddMemberRequest(int type, long tid, List<Long> members, List<String> phones, boolean enabled, boolean muted) {
        this.type = type;
        this.tid = tid;
        this.members = members;
        this.phones = phones;
        this.enabled = enabled;
        this.muted = muted;
    }
}
