/*
 * Red-dot cell renderer sized like an app tile. The dot shows only while PreferenceUtil's
 * getNewNumExceptSuggested count is positive.
 */
package com.baidu.hi.eapp.render;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.push.R;

public class RedDotRenderer<T> extends ItemRenderer<T> {
    @Override
    public int getLayoutId() {
        return R.layout.item_eapp_reddot;
    }

    @Override
    public void bindView(EappViewHolder holder, T target, int position, int mode) {
        holder.itemView.setLayoutParams(new AbsListView.LayoutParams(holder.getWidth(), EappViewHolder.getHeight()));
        ImageView reddot_top = (ImageView) holder.itemView.findViewById(R.id.reddot_top);
        // A count of 0 or below hides the dot, so it clears on the next bind after the count
        // drops.
        if (PreferenceUtil.getNewNumExceptSuggested() > 0) {
            reddot_top.setVisibility(View.VISIBLE);
        } else {
            reddot_top.setVisibility(View.GONE);
        }
    }
}
