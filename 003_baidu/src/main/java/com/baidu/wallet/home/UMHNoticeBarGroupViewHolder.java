/*
 * Makes a UMHNoticeBarGroup row in createView and passes each config entry to it from setView,
 * together with the handler kept statically in WalletNewHomeActivity.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.umoneyhome.UMHNoticeBarGroup;

@BindLayout("NOT_USE_XML")
class UMHNoticeBarGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    UMHNoticeBarGroup noticeBarGroup;

    UMHNoticeBarGroupViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.noticeBarGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    /**
     * Returns the same object it stores, so the returned view and the one setView later updates
     * are one instance.
     */
    public View createView(Context context) {
        this.noticeBarGroup = new UMHNoticeBarGroup(context);
        return this.noticeBarGroup;
    }
}
