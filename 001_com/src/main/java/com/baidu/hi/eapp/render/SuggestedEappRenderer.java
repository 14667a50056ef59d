/*
 * Binds a suggested-app card from an EappEntity. It sizes the card from the holder's suggested
 * dimensions, indents the name block by position, and fills in the new dot, name, description and
 * logo.
 */
package com.baidu.hi.eapp.render;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.mail.utils.LogUtils;

public class SuggestedEappRenderer<T> extends ItemRenderer<T>{

    @Override
    public int getLayoutId() {
        return R.layout.item_horizontal_suggested_eapp;
    }

    @Override
    public void bindView(EappViewHolder viewHolder, T target, int position, int mode) {
        viewHolder.itemView.setLayoutParams(new AbsListView.LayoutParams(viewHolder.getSuggestedWidth(), EappViewHolder.getSuggestedHeight()));
        TextView suggested_eapp_name = (TextView) viewHolder.itemView.findViewById(R.id.eapp_name);
        TextView suggested_eapp_description = (TextView) viewHolder.itemView.findViewById(R.id.tv_description);
        ImageView suggested_eapp_avatar = (ImageView) viewHolder.itemView.findViewById(R.id.avatar_eapp);
        ImageView suggested_eapp_newdot = (ImageView) viewHolder.itemView.findViewById(R.id.reddot_top);
        RelativeLayout nameLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.nameLayout);
        // A fresh LayoutParams is built on each bind, so a margin set for a previous position
        // never carries over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin;
        // The first card's name block gets a left margin of one twentieth of the card width, for
        // example 20 px for a 400 px card. Every other card gets 2 dp, converted to pixels by
        // ToastUtil.dip2px.
        if (position == 0) {
            margin = viewHolder.getSuggestedWidth() / 20;
        } else {
            margin = ToastUtil.dip2px(2.0F);
        }
        layoutParams.setMargins(margin, 0, 0, 0);
        nameLayout.setLayoutParams(layoutParams);
        EappEntity entity = (EappEntity) target;
        //装入数据
        suggested_eapp_newdot.setVisibility(entity.isNew() ? View.VISIBLE : View.GONE);
        suggested_eapp_name.setText(entity.getName());
        suggested_eapp_description.setText(entity.getDescription());
        // With no loader, only an error is logged and the avatar keeps its previous image.
        ImageLoader loader = ImageLoader.getInstance();
        if (loader != null) {
            loader.displayImage(entity.getLogo(), suggested_eapp_avatar);
        } else {
            LogUtils.e("ItemViewSuggestedEapp", "create HttpImageLoader fail");
        }
    }
}
