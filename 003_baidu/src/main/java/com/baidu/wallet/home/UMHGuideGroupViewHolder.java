/*
 * Backs a home list row with a UMHGuideGroup: createView builds and stores the view, and setView
 * forwards the entry and the static widget handler to it.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.umoneyhome.UMHGuideGroup;

@BindLayout("NOT_USE_XML")
class UMHGuideGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    UMHGuideGroup guideGroup;

    UMHGuideGroupViewHolder() {
    }

    /**
     * Only data is used here; position, context and adapter are not passed to the view.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.guideGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.guideGroup = new UMHGuideGroup(context);
        return this.guideGroup;
    }
}
