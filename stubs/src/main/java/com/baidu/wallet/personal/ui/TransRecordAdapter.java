// Stand-in for the wallet SDK's trade list (com.baidu.wallet.personal.ui.TransRecordAdapter): group
// header rows (ITEM_TYPE 1) and trade rows, shown by MyTransRecordsActivity's holders.
package com.baidu.wallet.personal.ui;

import android.app.Activity;
import android.content.Context;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.personal.datamodel.TransOrderListResponse;

public class TransRecordAdapter extends BaseListAdapter<TransOrderListResponse.TransDataBean> {

    public TransRecordAdapter(Activity owner, Context context) {
        super(context);
    }

    @Override
    protected BaseViewHolder<TransOrderListResponse.TransDataBean> onCreateViewHolder(int position) {
        if (getItem(position).ITEM_TYPE == 1) {
            return new MyTransRecordsActivity.GroupHeaderHolder();
        }
        return new MyTransRecordsActivity.TransItemHolder();
    }
}
