/*
 * Creates a CHFinanceProductGroup in createView and binds config entries to it in setView. The
 * holder keeps that one view, so createView has to come before setView.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHFinanceProductGroup;

@BindLayout("NOT_USE_XML")
class CHFinanceProductGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHFinanceProductGroup financeProductGroup;

    CHFinanceProductGroupViewHolder() {
    }

    /**
     * A null data value is forwarded unchanged; the holder itself does no check on it.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.financeProductGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.financeProductGroup = new CHFinanceProductGroup(context);
        return this.financeProductGroup;
    }
}
