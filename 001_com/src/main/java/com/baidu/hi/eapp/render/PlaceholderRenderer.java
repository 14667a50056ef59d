/*
 * Placeholder cell renderer that supplies item_eapp_placeholder and binds nothing, leaving the
 * inflated layout as is.
 */
package com.baidu.hi.eapp.render;

import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.push.R;

public class PlaceholderRenderer<T> extends ItemRenderer<T> {
    @Override
    public int getLayoutId() {
        return R.layout.item_eapp_placeholder;
    }

    @Override
    public void bindView(EappViewHolder holder, T target, int position, int mode) {
    }


}
