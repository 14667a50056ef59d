// Stand-in for the wallet SDK's trade deletion (com.baidu.wallet.paysdk.beans.DeleteOrderTask): a
// request (id 521) answered to the screen that made it. It never reaches the wallet service (see
// BaseBean).
package com.baidu.wallet.paysdk.beans;

import android.content.Context;

import com.baidu.apollon.beans.IBeanResponseCallback;
import com.baidu.wallet.core.beans.BaseBean;

public class DeleteOrderTask extends BaseBean {
    public static final int BEAN_ID = 521;

    private String orderNo;

    public DeleteOrderTask(Context context) {
        super(context, BEAN_ID);
        if (context instanceof IBeanResponseCallback) {
            setResponseCallback((IBeanResponseCallback) context);
        }
    }

    public void deleteOrder(String orderNo) {
        this.orderNo = orderNo;
        execBean();
    }

    public void onDeleteSuccess() {
    }
}
