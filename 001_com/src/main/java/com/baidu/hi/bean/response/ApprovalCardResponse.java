/*
 * Holder class for two approval-card data types; the private constructor stops it from being
 * created. ApprovalItem ties an id, a corp id and a time to one ApprovalDetail, and ApprovalDetail
 * keeps a title, a content list that grows and a fixed url.
 */
package com.baidu.hi.bean.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Approval cards that an ERP app pushes into a chat.
 */
public final class ApprovalCardResponse {

    private ApprovalCardResponse() {
    }

    /**
     * One approval card: the app (agent) that sent it, its corp, when it came and what it shows.
     */
    public static class ApprovalItem {
        public long id;
        public long corpId;
        public long time;
        /**
         * detail is final and set only in the constructor, while id, corpId and time stay public
         * and writable.
         */
        private final ApprovalDetail detail;

        public ApprovalItem(long id, long corpId, long time, ApprovalDetail detail) {
            this.id = id;
            this.corpId = corpId;
            this.time = time;
            this.detail = detail;
        }

        public ApprovalDetail getDetail() {
            return detail;
        }
    }

    /**
     * What a card shows: a title, lines of {"key": ..., "value": ...} JSON objects, and the page
     * that opens the approval.
     */
    public static class ApprovalDetail {
        public String title;
        /**
         * The list reference is final and starts empty; callers fill it in place, and its Object
         * element type accepts any value, not only key/value objects.
         */
        public final List<Object> content = new ArrayList<Object>();
        private final String url;

        public ApprovalDetail(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
