/*
 * Holder class whose only member, ApprovalInfo, reuses ApprovalItem unchanged, so list entries and
 * pushed cards have one shape.
 */
package com.baidu.hi.bean.response;

/**
 * Approvals waiting in a chat.
 */
public final class ApprovalResponse {

    /**
     * Private, so the holder class itself is never created.
     */
    private ApprovalResponse() {
    }

    /**
     * An approval in the chat's approval list; it carries the same card data as
     * ApprovalCardResponse.ApprovalItem.
     */
    public static class ApprovalInfo extends ApprovalCardResponse.ApprovalItem {

        public ApprovalInfo(long id, long corpId, long time, ApprovalCardResponse.ApprovalDetail detail) {
            super(id, corpId, time, detail);
        }
    }
}
