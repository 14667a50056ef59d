// Stand-in for the wallet SDK's card-binding request data (com.baidu.wallet.paysdk.datamodel
// .BindFastRequest); the wallet service that would take it is not reachable here.
package com.baidu.wallet.paysdk.datamodel;

import com.baidu.wallet.core.beans.BeanRequestCache;

public class BindFastRequest {
    public final BeanRequestCache.BindCategory mBindCategory;
    public int mBindFrom;
    private String spNo;

    public BindFastRequest(BeanRequestCache.BindCategory category) {
        this.mBindCategory = category;
    }

    public void setSp_no(String spNo) {
        this.spNo = spNo;
    }
}
