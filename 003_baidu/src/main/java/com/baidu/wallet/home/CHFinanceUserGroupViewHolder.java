/*
 * Provides a CHFinanceUserGroup row for the home list: createView instantiates the view with the
 * given context, and setView later passes each entry and the static widgetHandler to it.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHFinanceUserGroup;

@BindLayout("NOT_USE_XML")
class CHFinanceUserGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    /**
     * The only state the holder keeps; written once by createView and read by each setView.
     */
    CHFinanceUserGroup financeUserGroup;

    CHFinanceUserGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.financeUserGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.financeUserGroup = new CHFinanceUserGroup(context);
        return this.financeUserGroup;
    }
}
