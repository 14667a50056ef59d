/*
 * Turns a config entry into a CHFinanceEntryGroup row. The view is built once in createView and
 * kept in a field, and each setView call then pushes the entry it receives onto that same view.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHFinanceEntryGroup;

@BindLayout("NOT_USE_XML")
class CHFinanceEntryGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHFinanceEntryGroup financeEntryGroup;

    CHFinanceEntryGroupViewHolder() {
    }

    /**
     * No per-row state is kept in the holder; the entry goes straight to the view along with the
     * static widgetHandler.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.financeEntryGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.financeEntryGroup = new CHFinanceEntryGroup(context);
        return this.financeEntryGroup;
    }
}
