/*
 * Supplies the row view for a config entry by constructing a CHBigCreditCardGroup, then rebinds
 * that view whenever setView is called with another entry. setView assumes createView has already
 * stored the view in the field.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHBigCreditCardGroup;

@BindLayout("NOT_USE_XML")
class CHBigCreditCardGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHBigCreditCardGroup bigCreditCardGroup;

    CHBigCreditCardGroupViewHolder() {
    }

    /**
     * The handler comes from a static field of WalletNewHomeActivity, so it is the current value
     * at the moment of binding, not one captured at creation.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.bigCreditCardGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.bigCreditCardGroup = new CHBigCreditCardGroup(context);
        return this.bigCreditCardGroup;
    }
}
