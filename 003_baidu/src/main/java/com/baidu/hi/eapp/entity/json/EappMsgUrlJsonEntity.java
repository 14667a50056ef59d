/*
 * Plain holder for one entry of a shared eapp link's url array. All four values are kept as
 * strings exactly as parsed, including agentid, so callers convert them themselves.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * One entry of the JSON array a shared eapp link carries instead of a plain url: the terminal it
 * is meant for ("android", "mobile", ...), the agent id of the app, how to start it and its url.
 */
public class EappMsgUrlJsonEntity extends BaseEntity {
    private String terminal;
    private String agentid;
    /**
     * The type is held as raw text without validation; an unknown value stays as given, and the
     * field stays null when it is never set.
     */
    private String type;
    private String url;

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(final String terminal) {
        this.terminal = terminal;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(final String agentid) {
        this.agentid = agentid;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
