/*
 * Immutable pair of a corp id and its name, fixed at construction and only read back; it is the
 * form handed to onReceiveCorpLightInfo.
 */
package com.baidu.hi.eapp.entity;

/**
 * The short form of a corp: its id and name alone.
 */
public class CorpLightInfo {
    private final long corpId;
    private final String corpName;

    public CorpLightInfo(long corpId, String corpName) {
        this.corpId = corpId;
        this.corpName = corpName;
    }

    public long getCorpId() {
        return corpId;
    }

    public String getCorpName() {
        return corpName;
    }
}
