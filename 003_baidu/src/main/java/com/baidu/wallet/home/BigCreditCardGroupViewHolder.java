/*
 * Builds a UMHBigCreditCardGroup once per holder in createView and rebinds it to each config entry
 * in setView. The two share the bigCreditCardGroup field, so createView has to be called before
 * any setView.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.umoneyhome.UMHBigCreditCardGroup;

@BindLayout("NOT_USE_XML")
class BigCreditCardGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    /**
     * Null until createView runs; after that the same instance is reused for every row this holder
     * serves.
     */
    UMHBigCreditCardGroup bigCreditCardGroup;

    BigCreditCardGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.bigCreditCardGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.bigCreditCardGroup = new UMHBigCreditCardGroup(context);
        return this.bigCreditCardGroup;
    }
}
