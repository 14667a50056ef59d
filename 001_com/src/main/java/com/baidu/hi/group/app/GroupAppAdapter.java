/*
 * Shows a group's apps as a RecyclerView grid of square tiles. The constructor derives one tile
 * size from the screen width, and createHolder inflates each tile at that size. bindItem fills in
 * the name and logo, hides every badge, progress and lock view, and wires a click that opens the
 * app's frame unless its status is 0. The list is held by reference, so a caller that changes it
 * must notify the adapter itself.
 */
package com.baidu.hi.group.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.group.applogic.GroupAppLogic;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.widget.progress.CircleProgress;

import java.util.List;

public class GroupAppAdapter extends RecyclerView.Adapter<GroupAppAdapter.AppViewHolder> {
    private final List<GroupApp> apps;
    /**
     * Side of each square tile in pixels, computed once in the constructor and never recomputed.
     */
    private final int itemSize;
    final Context context;

    public GroupAppAdapter(final Context context, final List<GroupApp> apps) {
        this.apps = apps;
        this.context = context;
        // Screen width minus 12dp of margin on each side, times 2/9, with the integer division
        // done after the multiply; for example, a 1080px-wide screen where 12dp is 36px gives
        // (1080 - 72) * 2 / 9 = 224px.
        itemSize = (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()
                - ToastUtil.dip2px(context, 12f) * 2) * 2 / 9;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItem, which reads apps directly, is then never
        // reached.
        return null == apps ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindItem(@NonNull final AppViewHolder holder, final int i) {
        final GroupApp app = apps.get(i);
        holder.titleView.setText(app.getName());
        // Holders are recycled, so every optional overlay is hidden and the progress reset on each
        // bind; otherwise a tile would keep the state of the app it showed before.
        holder.badgeView.setVisibility(View.GONE);
        holder.newBadge.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(app.getLogo(), holder.logoImg);
        holder.updateBadge.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.progressView.setmSubCurProgress(0);
        holder.stateIcon.setVisibility(View.GONE);
        holder.iconOverlay.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A status of 0 makes the click only log, and nothing opens.
                if (app.getStatus() == 0) {
                    LogUtil.I("GroupAppAdapter", "onClick:: 没有开启");
                    return;
                }
                // Opens with null data, unlike a notification click in Notifier, which passes the
                // pushed data to the same method.
                GroupAppLogic.getInstance().openGroupAppFrame(context, app, null);
            }
        });
    }

    @NonNull
    public AppViewHolder createHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Inflating without a parent drops the layout root's own size, so the square size has to
        // be set by hand on the next line.
        final View itemView = View.inflate(parent.getContext(), R.layout.gapp_item, null);
        itemView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        return new AppViewHolder(itemView);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView badgeView;
        final TextView titleView;
        final ImageView logoImg;
        final ImageView iconOverlay;
        final ImageView stateIcon;
        final ImageView updateBadge;
        final ImageView newBadge;
        final CircleProgress progressView;
        final ImageView lockIcon;

        AppViewHolder(@NonNull View view) {
            super(view);

            // Field names and view ids differ: badgeView is new_icon, newBadge is redDot, lockIcon
            // is more_menu_icon, stateIcon is install_icon and iconOverlay is pkg_cover.
            titleView = view.findViewById(R.id.item_title);
            logoImg = view.findViewById(R.id.app_icon);
            iconOverlay = view.findViewById(R.id.pkg_cover);
            stateIcon = view.findViewById(R.id.install_icon);
            updateBadge = view.findViewById(R.id.update_icon);
            badgeView = view.findViewById(R.id.new_icon);
            progressView = view.findViewById(R.id.sub_progress_bar);
            lockIcon = view.findViewById(R.id.more_menu_icon);
            newBadge = view.findViewById(R.id.redDot);
        }
    }
}
