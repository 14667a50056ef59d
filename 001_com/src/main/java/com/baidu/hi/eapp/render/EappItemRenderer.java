/*
 * Binds one app tile in a grid, setting its size, name, logo, delete control, new badge, download
 * ring and state overlay from an EappEntity. mode 1 is the editing layout with the delete control
 * shown; other modes hide it. Each visual property is set on both branches, so a reused view keeps
 * nothing from the item it showed before. Tapping the delete control posts a DeleteEappEvent
 * through HiApplication.
 */
package com.baidu.hi.eapp.render;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.entity.DownloadProgress;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.event.DeleteEappEvent;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.viewholder.EappViewHolder;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.progress.CircleProgress;
import com.baidu.mail.utils.LogUtils;

public class EappItemRenderer<T> extends ItemRenderer<T> {

    @Override
    public int getLayoutId() {
        return R.layout.item_eapp_entity;
    }

    @Override
    public void bindView(EappViewHolder holder, T target, int position, int mode) {

        // The cell size comes from the holder's width and the shared height, so every tile is the
        // same size.
        holder.itemView.setLayoutParams(new AbsListView.LayoutParams(holder.getWidth(), EappViewHolder.getHeight()));
        RelativeLayout rl_eapp_entity = (RelativeLayout) holder.itemView.findViewById(R.id.rl_eapp_entity);
        TextView eapp_name = (TextView) holder.itemView.findViewById(R.id.eapp_name);
        ImageView avatar_eapp = (ImageView) holder.itemView.findViewById(R.id.avatar_eapp);
        ImageView entity_state = (ImageView) holder.itemView.findViewById(R.id.entity_state);
        ImageView entity_state_six = (ImageView) holder.itemView.findViewById(R.id.entity_state_six);
        ImageView entity_new = (ImageView) holder.itemView.findViewById(R.id.entity_new);
        RelativeLayout entity_delete_view = (RelativeLayout) holder.itemView.findViewById(R.id.entity_delete_view);
        CircleProgress circleProgress = (CircleProgress) holder.itemView.findViewById(R.id.circle_progress);
        ImageView dwor_icon = (ImageView) holder.itemView.findViewById(R.id.dwor_icon);
        // The renderer itself is stored as the delete view's tag.
        entity_delete_view.setTag(this);
        // target must be an EappEntity; any other type throws ClassCastException here.
        EappEntity entity = (EappEntity) target;
        if (mode == 1) {
            rl_eapp_entity.setBackgroundResource(R.drawable.eapp_center_eapp_edit_divider);
            entity_delete_view.setVisibility(View.VISIBLE);
        } else {
            entity_delete_view.setVisibility(View.GONE);
            //设置非管理状态背景为透明
            rl_eapp_entity.setBackgroundColor(Color.parseColor("#00000000"));
        }
        entity_delete_view.setOnClickListener(new DeleteClickListener(entity));
        long eappId = entity.getAgentId();
        //两个应用特殊处理名字
        switch ((int) eappId) {
            case 1:
                eapp_name.setText(com.baidu.hi.email.R.string.todo);
                break;
            case 2:
                eapp_name.setText(com.baidu.hi.email.R.string.file_assist);
                break;
            default:
                eapp_name.setText(entity.getName());
                break;
        }
        ImageLoader loader = ImageLoader.getInstance();
        // With no loader available, the image view keeps whatever it showed before and only a log
        // line is written.
        if (loader != null) {
            loader.displayImage(entity.getLogo(), avatar_eapp);
        } else {
            LogUtils.i("ItemViewEapp", "create HttpImageLoader fail");
        }
        //编辑状态下隐藏NEW
        if (entity.isNew() && mode == 0) {
            entity_new.setVisibility(View.VISIBLE);
        } else {
            entity_new.setVisibility(View.GONE);
        }
        //实现下载更新功能
        DownloadProgress downloadProgress = EappDownloadManager.getInstance().getActiveEapp(entity.getAgentId());
        if (downloadProgress != null) {
            circleProgress.setVisibility(View.VISIBLE);
            dwor_icon.setVisibility(View.VISIBLE);
            circleProgress.setmSubCurProgress(downloadProgress.getProgress());
        } else {
            circleProgress.setVisibility(View.GONE);
            dwor_icon.setVisibility(View.GONE);
            circleProgress.setmSubCurProgress(0);
        }
        // The ring is tagged with the agent id as a string and with its icon view. Any code
        // holding the ring can then tell which agent it shows and reach the icon without another
        // lookup.
        circleProgress.setTag(R.id.circle_progress, "" + entity.getAgentId());
        circleProgress.setTag(R.id.dwor_icon, dwor_icon);
        // Alpha is reset to full (255) first, because only states 1 and 6 lower it, to 0x4c = 76
        // (about 30% opacity). Without the reset, a reused view would stay dimmed.
        avatar_eapp.setAlpha(255);
        if (entity.getState() == 1) {
            entity_state_six.setVisibility(View.GONE);
            entity_state.setVisibility(View.VISIBLE);
            avatar_eapp.setAlpha(0x4c);
        } else if (entity.getState() == 6) {
            entity_state.setVisibility(View.GONE);
            entity_state_six.setVisibility(View.VISIBLE);
            avatar_eapp.setAlpha(0x4c);
        } else {
            entity_state.setVisibility(View.GONE);
            entity_state_six.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the entity it was created with, so a click reports the item that was bound when the
     * listener was set.
     */
    private class DeleteClickListener implements View.OnClickListener {

        final EappEntity entity;

        DeleteClickListener(final EappEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {

            EappReport report;
            // Acts only on clicks from entity_delete_view, and a null entity also does nothing.
            switch (view.getId()) {
                case R.id.entity_delete_view:
                    if (entity != null) {
                        // Adds report 12 through LocalLogForwarder, then posts a delete event with
                        // the agent id, its common flag, and setCommonOperation set to false.
                        report = new EappReport(12);
                        LocalLogForwarder.getInstance().addReport(report);
                        DeleteEappEvent event = new DeleteEappEvent();
                        event.setCommon(entity.isCommon());
                        event.setAgentId(entity.getAgentId());
                        event.setSetCommonOperation(false);
                        LogUtil.I("ItemViewEapp", "onClick:: 删除->" + entity.getName());
                        HiApplication.getInstance().postEvent(event);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
