/*
 * An immutable pair of agent id and URL, both fixed by the constructor.
 */
package com.baidu.hi.beep.entity;

/**
 * An app to open once the user is verified: its agent id and the page to open in it.
 */
public class BeepUrlEntity {

    private long agentId;
    /**
     * Nothing checks this value, so a null url is kept and returned as is.
     */
    private String url;

    public BeepUrlEntity(long agentId, String url) {
        this.agentId = agentId;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public long getAgentId() {
        return agentId;
    }
}
