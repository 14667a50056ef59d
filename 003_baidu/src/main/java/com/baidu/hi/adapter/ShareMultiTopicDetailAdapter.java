/*
 * Shows a list of contacts as RecyclerView rows, each with a name and an avatar.
 * onCreateViewHolder and onBindViewHolder only forward to createHolder and bindItem, which build a
 * GroupHeaderViewHolder and fill it through fillHeader. setItems swaps the whole list by reference
 * and refreshes.
 */
package com.baidu.hi.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.utils.ImageLoader2;

import java.util.ArrayList;

/**
 * share multi Adapter
 *
 */
public class ShareMultiTopicDetailAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference and may be null, in which case getItemCount reports no rows.
     */
    private ArrayList<ContactsSelectSort> items;

    public ShareMultiTopicDetailAdapter(ArrayList<ContactsSelectSort> items) {
        this.items = items;
    }

    /**
     * 设置头像
     *
     * @param nameView   名称
     * @param avatarView 头像
     * @param item       数据项
     */
    private void fillHeader(TextView nameView, ImageView avatarView, ContactsSelectSort item) {
        // nameView is not checked, so a holder whose name view was not found would throw below.
        if (null == avatarView || null == item) {
            return;
        }
        long imid = item.getImid();
        String url = item.getHeadImageUrl();

        // Compared with the item's imid to find the signed-in user's own entry.
        long userId = AccountUtil.getInstance().getCurrentUserId();
        // The current user's own avatar is taken from the account rather than from the item, so a
        // freshly changed avatar is shown.
        if (userId == imid) {
            url = AccountUtil.getInstance().getCurrentUser().avatar;
        }
        nameView.setText(item.getDisplayName());
        ImageLoader2.getInstance().loadHead(url, R.drawable.default_headicon_online, avatarView, imid, true, "ShareMultiTopicDetailAdapter");

    }

    /**
     * position must be within items, because the item is fetched without a bounds check.
     */
    public void bindItem(@NonNull GroupHeaderViewHolder holder, int position) {
        ContactsSelectSort item = items.get(position);
        fillHeader(holder.nameView, holder.avatarView, item);
    }

    /**
     * 数据变化时更改adapter内信息
     * @param d            数据信息
     */
    public void setItems(ArrayList<ContactsSelectSort> d) {
        // The lock only orders concurrent setItems calls; getItemCount and binding read items
        // without it.
        synchronized (this) {
            items = d;
            // Notified inside the lock, so the refresh goes out before another setItems can swap
            // the list again.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * viewType is ignored, because every row uses the same layout.
     */
    @NonNull
    public GroupHeaderViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with a null parent, so layout params from the item XML root are
        // dropped.
        return new GroupHeaderViewHolder(View.inflate(parent.getContext(), R.layout.share_multi_dialog_group_header_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates GroupHeaderViewHolder.
        GroupHeaderViewHolder holder = (GroupHeaderViewHolder) viewHolder;
        bindItem(holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        final ImageView avatarView;

        GroupHeaderViewHolder(View view) {
            super(view);
            // Both views are looked up once here and reused on every bind; either may be null if
            // the layout lacks its id.
            nameView = (TextView) view.findViewById(R.id.dialog_data_nickname);
            avatarView = (ImageView) view.findViewById(R.id.dialog_data_head_img);
        }

    }
}
