package com.baidu.hi.beep.entity;

public class BeepUrlEntity {

    private long requestTime;
    private String url;

    public BeepUrlEntity(long requestTime, String url) {
        this.requestTime = requestTime;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
