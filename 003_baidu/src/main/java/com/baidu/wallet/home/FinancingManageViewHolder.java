/*
 * Builds a FinancingManageLayout row in createView and binds each config entry to it in setView.
 * setView reads the field that createView assigns, so the holder must be created and then bound,
 * in that order.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.FinancingManageLayout;

@BindLayout("NOT_USE_XML")
class FinancingManageViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    FinancingManageLayout financingManageLayout;

    FinancingManageViewHolder() {
    }

    /**
     * The static handler is read afresh on every bind, so each row gets whatever the activity
     * holds at that moment.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.financingManageLayout.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.financingManageLayout = new FinancingManageLayout(context);
        return this.financingManageLayout;
    }
}
