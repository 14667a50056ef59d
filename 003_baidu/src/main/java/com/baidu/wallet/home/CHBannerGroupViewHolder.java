/*
 * Creates a CHBannerGroup view in createView and later feeds it config entries through setView,
 * which depends on the field createView fills in.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHBannerGroup;

@BindLayout("NOT_USE_XML")
class CHBannerGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHBannerGroup bannerGroup;

    CHBannerGroupViewHolder() {
    }

    /**
     * Position, context and adapter are ignored; only the entry and WalletNewHomeActivity's static
     * widgetHandler reach the view.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.bannerGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.bannerGroup = new CHBannerGroup(context);
        return this.bannerGroup;
    }
}
