/*
 * Plain bean with a getter and setter for each field. The property names keep their snake_case, so
 * anything that maps this bean by property name needs keys spelled exactly that way.
 */
package com.baidu.hi.webapp.core.webview.module.service;

/**
 * An app message as routed by the server: the app's agent, the content (JSON text), the send
 * status code, the server's task id and the time of the request.
 */
public class MsgModel {
    private long agent_id;
    /**
     * Kept as raw JSON text; nothing in this class parses it.
     */
    private String cont;
    private int send_status;
    private String server_id;
    /**
     * Stored as a raw long; this class fixes no unit for it.
     */
    private long timestamp;

    public long getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(long agent_id) {
        this.agent_id = agent_id;
    }

    public String getCont() {
        return cont;
    }

    public void setCont(String cont) {
        this.cont = cont;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
