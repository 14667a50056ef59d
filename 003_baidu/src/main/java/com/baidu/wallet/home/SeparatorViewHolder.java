/*
 * Renders a separator row with an NHSeperator whose type is taken from the config entry's group
 * name, instead of passing the whole entry and handler as the other holders here do.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;
import com.baidu.wallet.home.ui.widget.newhome.NHSeperator;

@BindLayout("NOT_USE_XML")
class SeparatorViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    NHSeperator separator;

    SeparatorViewHolder() {
    }

    /**
     * data must be non-null, since getGroup_name is called on it directly; the name string goes to
     * setType unchanged.
     */
    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        this.separator.setType(data.getGroup_name());
    }

    public View createView(Context context) {
        this.separator = new NHSeperator(context);
        return this.separator;
    }
}
