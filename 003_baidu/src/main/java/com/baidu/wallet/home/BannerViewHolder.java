/*
 * Binds one home-config entry to a list row. createView builds a BannerLayout and keeps it, then
 * each setView hands that same layout a new entry. createView must run first, or setView
 * dereferences a null field.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.BannerLayout;

@BindLayout("NOT_USE_XML")
class BannerViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    BannerLayout bannerLayout;

    BannerViewHolder() {
    }

    /**
     * The handler is read from the activity's static field on every bind, not kept in the holder.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.bannerLayout.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.bannerLayout = new BannerLayout(context);
        return this.bannerLayout;
    }
}
