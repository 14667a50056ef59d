/*
 * Stand-in for the OPPO push SDK's SubscribeResult: one alias, account or tag with its id.
 */
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private String content;
    private String subscribeId;

    public String getContent() {
        return content;
    }

    public String getSubscribeId() {
        return subscribeId;
    }
}
