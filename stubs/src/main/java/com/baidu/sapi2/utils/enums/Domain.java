/*
 * Stand-in for the Baidu account (passport) SDK's Domain, which can't be had here: which passport
 * environment (online, QA, RD) the SDK is set to, and whether it goes over HTTPS.
 */
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE, DOMAIN_QA, DOMAIN_RD;

    private boolean https;

    public Domain forceHttps(boolean https) {
        this.https = https;
        return this;
    }
}
