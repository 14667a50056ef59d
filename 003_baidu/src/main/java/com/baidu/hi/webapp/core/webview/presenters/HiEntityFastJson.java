/*
 * Holds an entity's identifiers and type for fastjson to read from or write to JSON. The userId
 * field maps to the JSON key "userid", while the other fields use their own names through the
 * getters and setters.
 */
package com.baidu.hi.webapp.core.webview.presenters;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

public class HiEntityFastJson extends BaseEntity{

    @JSONField(name = "userid")
    private String userId;
    private String bdid;
    private long id;
    private int type;
    private int corpId;

    /**
     * The public no-argument constructor lets fastjson create an instance before it sets the
     * fields.
     */
    public HiEntityFastJson() {
    }

    public String getBdid() {
        return bdid;
    }

    public int getCorpId() {
        return corpId;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setBdid(String receiverId) {
        this.bdid = receiverId;
    }

    public void setCorpId(int corpId) {
        this.corpId = corpId;
    }

    public void setId(long gid) {
        this.id = gid;
    }

    public void setType(int gtype) {
        this.type = gtype;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
