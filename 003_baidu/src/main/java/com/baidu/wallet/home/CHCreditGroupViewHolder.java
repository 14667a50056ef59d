/*
 * Wraps a CHCreditGroup as a list row: createView makes and stores it, and setView forwards each
 * entry to it together with the activity-wide widget handler.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHCreditGroup;

@BindLayout("NOT_USE_XML")
class CHCreditGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    /**
     * Assigned in createView; a setView call before that throws NullPointerException.
     */
    CHCreditGroup creditGroup;

    CHCreditGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.creditGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.creditGroup = new CHCreditGroup(context);
        return this.creditGroup;
    }
}
