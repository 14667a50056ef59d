/*
 * Spacer cell renderer that inflates item_eapp_spacer and binds no data or state to it.
 */
package com.baidu.hi.eapp.render;

import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.push.R;

public class SpacerRenderer<T> extends ItemRenderer<T> {

    @Override
    public int getLayoutId() {
        return R.layout.item_eapp_spacer;
    }

    @Override
    public void bindView(EappViewHolder holder, T target, int position, int mode) {
    }
}
