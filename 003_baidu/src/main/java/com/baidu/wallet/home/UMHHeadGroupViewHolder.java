/*
 * Provides a UMHHeadGroup row: one view is built per holder in createView, then each setView call
 * rebinds it to a new config entry.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.umoneyhome.UMHHeadGroup;

@BindLayout("NOT_USE_XML")
class UMHHeadGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    UMHHeadGroup headGroup;

    UMHHeadGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        // Requires createView to have run; the handler is fetched from the activity's static field
        // at this moment.
        this.headGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.headGroup = new UMHHeadGroup(context);
        return this.headGroup;
    }
}
