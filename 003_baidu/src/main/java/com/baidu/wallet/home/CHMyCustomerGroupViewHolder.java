/*
 * Backs a list row with a CHMyCustomerGroup view that createView constructs and setView fills from
 * a config entry. Because setView uses the stored field, createView needs to run on the holder
 * first.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHMyCustomerGroup;

@BindLayout("NOT_USE_XML")
class CHMyCustomerGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHMyCustomerGroup myCustomerGroup;

    CHMyCustomerGroupViewHolder() {
    }

    /**
     * The context argument is unused here; the view got its context when createView built it.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.myCustomerGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.myCustomerGroup = new CHMyCustomerGroup(context);
        return this.myCustomerGroup;
    }
}
