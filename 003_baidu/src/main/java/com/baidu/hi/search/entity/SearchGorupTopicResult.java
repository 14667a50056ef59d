/*
 * Mutable bean with no logic of its own. Every field stays 0 or null until its setter runs, and
 * nothing here strips the search's marks from name or memberNames, so whatever shows them must
 * handle those marks.
 */
package com.baidu.hi.search.entity;

/**
 * One group or topic found by the server search: its id, name, head image and, for a topic, the
 * names of members that matched, joined with ",". Texts may hold the search's &lt;em&gt; marks.
 */
public class SearchGorupTopicResult {

    private long gid;

    private String name;

    private String picUrl;

    private String picMd5;

    /**
     * One comma-joined string, not a list: split it on "," to get single names. It stays null
     * until set.
     */
    private String memberNames;

    private int matchLevel;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicMd5() {
        return picMd5;
    }

    public void setPicMd5(String picMd5) {
        this.picMd5 = picMd5;
    }

    public String getMemberNames() {
        return memberNames;
    }

    public void setMemberNames(String memberNames) {
        this.memberNames = memberNames;
    }

    public int getMatchLevel() {
        return matchLevel;
    }

    public void setMatchLevel(int matchLevel) {
        this.matchLevel = matchLevel;
    }
}
