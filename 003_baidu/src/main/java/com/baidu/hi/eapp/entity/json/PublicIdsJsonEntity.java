/*
 * Keeps only the two values an id listing needs: the account id and its last-modified stamp. Both
 * are longs that stay 0 when never set.
 */
package com.baidu.hi.eapp.entity.json;

import com.baidu.hi.BaseEntity;

/**
 * Id record of a public account in the app/public id list ("public_accounts"): puid and lm (last
 * modified), compared with the cached account to decide whether its detail is fetched again.
 */
public class PublicIdsJsonEntity extends BaseEntity {
    private long puid;
    private long lm;

    public long getPuid() {
        return puid;
    }

    public void setPuid(final long puid) {
        this.puid = puid;
    }

    public long getLm() {
        return lm;
    }

    public void setLm(final long lm) {
        this.lm = lm;
    }
}
