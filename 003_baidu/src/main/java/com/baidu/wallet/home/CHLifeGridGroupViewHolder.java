/*
 * Builds a CHLifeGridGroup in createView, saves it, and hands every entry given to setView on to
 * that view along with WalletNewHomeActivity.widgetHandler.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHLifeGridGroup;

@BindLayout("NOT_USE_XML")
class CHLifeGridGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHLifeGridGroup lifeGridGroup;

    CHLifeGridGroupViewHolder() {
    }

    /**
     * The position argument is not passed on, so the view gets no row index from this holder.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.lifeGridGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.lifeGridGroup = new CHLifeGridGroup(context);
        return this.lifeGridGroup;
    }
}
