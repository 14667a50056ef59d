/*
 * Plain bean for the proxy white list reply, holding the status code and a nested Data object.
 * Fields absent from the reply keep their defaults, so a missing data or whitelist stays null and
 * a missing code stays 0.
 */
package com.baidu.hi.proxy.entity;

import java.util.List;

/**
 * The proxy white list as the server sends it: {"code":200,"data":{"whitelist":["a.com",".b.com"]}}.
 * Parsed with fastjson, which fills it through the setters.
 */
public class WhiteListResponse {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private List<String> whitelist;

        public List<String> getWhitelist() {
            return whitelist;
        }

        public void setWhitelist(List<String> whitelist) {
            this.whitelist = whitelist;
        }
    }
}
