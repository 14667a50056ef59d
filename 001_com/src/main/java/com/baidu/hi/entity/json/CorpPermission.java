/*
 * Holds a numeric code, an lm value and an InnerData payload, each exposed by a getter and setter,
 * with no logic of its own.
 */
package com.baidu.hi.entity.json;

import com.baidu.hi.BaseEntity;

public class CorpPermission extends BaseEntity {
    private long lm;
    private int code;
    private InnerData data;

    public long getLm() {
        return lm;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public InnerData getData() {
        return data;
    }

    public void setData(InnerData data) {
        this.data = data;
    }
}
