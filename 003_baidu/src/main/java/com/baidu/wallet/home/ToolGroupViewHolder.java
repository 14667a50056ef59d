/*
 * Creates an NHToolGroup in createView and binds config entries to it in setView, handing over
 * WalletNewHomeActivity's static widgetHandler each time.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.newhome.NHToolGroup;

@BindLayout("NOT_USE_XML")
class ToolGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    /**
     * Set by createView; setView relies on it being non-null.
     */
    NHToolGroup toolGroup;

    ToolGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.toolGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.toolGroup = new NHToolGroup(context);
        return this.toolGroup;
    }
}
