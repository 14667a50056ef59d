/*
 * Plain data holder for the server's reply; both fields are public and are read and written
 * directly.
 */
package com.baidu.hi.webapp.core.webview.module.service;

/**
 * The answer to a routed app message, as the server sends it: the message as routed and the agent
 * of the app that holds the sender's page.
 */
public class AppRoutePushModel {
    public MsgModel routeApp;
    public String containerAgentId;
}
