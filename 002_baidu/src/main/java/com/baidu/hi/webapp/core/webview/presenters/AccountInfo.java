/*
 * Holds account parameters as a plain bean extending BaseEntity: the string baiduId and name and
 * the long corpId and imid, each with a getter and a setter that read or replace the field without
 * any checks.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.baidu.hi.BaseEntity;

/**
 *  账号信息参数类
 */
public class AccountInfo extends BaseEntity {
    private String baiduId;
    /**
     * Both long fields are primitives, so if they are never set they read as 0 rather than null.
     */
    private long corpId;
    private long imid;
    private String name;

    public String getBaiduId() {
        return baiduId;
    }

    public long getCorpId() {
        return corpId;
    }

    public long getImid() {
        return imid;
    }

    public String getName() {
        return name;
    }

    public void setBaiduId(String baiduId) {
        this.baiduId = baiduId;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setImid(long imid) {
        this.imid = imid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
