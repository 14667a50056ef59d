/*
 * Wraps a CHToolGroup as a home list row, created once by createView and given a config entry plus
 * the shared widget handler on each setView.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.credithome.CHToolGroup;

@BindLayout("NOT_USE_XML")
class CHToolGroupViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    CHToolGroup toolGroup;

    CHToolGroupViewHolder() {
    }

    /**
     * Depends on createView having set toolGroup; otherwise this line throws NullPointerException.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.toolGroup.setConfigData(data, WalletNewHomeActivity.widgetHandler);
    }

    public View createView(Context context) {
        this.toolGroup = new CHToolGroup(context);
        return this.toolGroup;
    }
}
