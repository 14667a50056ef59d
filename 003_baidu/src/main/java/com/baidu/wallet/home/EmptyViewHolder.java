/*
 * Supplies a plain, content-less View as a list row for config entries; the entry passed to
 * setView is never read.
 */
package com.baidu.wallet.home;

import android.content.Context;
import android.view.View;

import com.baidu.wallet.base.widget.listview.BaseListAdapter;
import com.baidu.wallet.base.widget.listview.BaseListAdapter.BaseViewHolder;
import com.baidu.wallet.base.widget.listview.internal.BindLayout;
import com.baidu.wallet.home.datamodel.HomeCfgResponse;

@BindLayout("NOT_USE_XML")
class EmptyViewHolder extends BaseViewHolder<HomeCfgResponse.ConfigData> {
    View emptyView;

    EmptyViewHolder() {
    }

    public void setView(HomeCfgResponse.ConfigData data, int position, Context context, BaseListAdapter<HomeCfgResponse.ConfigData> adapter) {
        // Blank row: nothing to bind.
    }

    /**
     * A bare View from the given context, with no children and no data, so rows of this kind stay
     * blank.
     */
    public View createView(Context context) {
        this.emptyView = new View(context);
        return this.emptyView;
    }
}
