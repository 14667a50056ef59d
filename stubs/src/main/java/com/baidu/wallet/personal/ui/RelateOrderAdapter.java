// Stand-in for the wallet SDK's related-trades list (com.baidu.wallet.personal.ui
// .RelateOrderAdapter): one row per trade, shown by MyTransCenterDetailActivity's RelateOrderHolder.
package com.baidu.wallet.personal.ui;

import android.content.Context;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse;

public class RelateOrderAdapter extends BaseListAdapter<TransOrderListResponse.TransDataBean> {

    public RelateOrderAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<TransOrderListResponse.TransDataBean> onCreateViewHolder(int position) {
        return new MyTransCenterDetailActivity.RelateOrderHolder();
    }
}
