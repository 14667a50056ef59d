/*
 * Makes a CHNoticeBarGroup row view in createView and rebinds it to each config entry in setView,
 * passing along the handler held statically by WalletNewHomeActivity.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHNoticeBarGroup;

@BindLayout("NOT_USE_XML")
class CHNoticeBarGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    /**
     * Null until createView runs; afterwards one instance serves every entry this holder is bound
     * to.
     */
    CHNoticeBarGroup noticeBarGroup;

    CHNoticeBarGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.noticeBarGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.noticeBarGroup = new CHNoticeBarGroup(context);
        return this.noticeBarGroup;
    }
}
