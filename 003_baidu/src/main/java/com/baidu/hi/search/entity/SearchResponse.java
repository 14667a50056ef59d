/*
 * Bean for a chat history search answer: the service's code and message, the echoed query and the
 * SearchPayload page. message and query have setters only here and are read only by toString.
 */
package com.baidu.hi.search.entity;

import com.baidu.hi.search.entity.json.SearchPayload;

/**
 * Answer of the chat history search service: its status and, on success, the page of hits.
 */
public class SearchResponse {

    private int code;

    private String message;

    private String query;

    private SearchPayload payload;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /** The hits; null when the answer carried none. */
    public SearchPayload getPayload() {
        return payload;
    }

    public void setPayload(SearchPayload payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Leaves out the payload, so logging an answer never prints its hits.
        return "SearchResponse{code=" + code + ", message=" + message + ", query=" + query + "}";
    }
}
