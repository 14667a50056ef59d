/*
 * Abstract BaseAdapter base that shows groups and discussion topics in one row layout. setDataSet
 * copies the given list into items and invalidates the list. getView reuses the inflated row and
 * its cached holder, then fills the name, corp flag and avatar according to whether the item is a
 * Group or a Topic. It asks the subclass, through showDivider and getSubtitle, whether to show a
 * captioned divider on the row. Tapping the avatar goes to openDetail, which starts the info
 * screen for that group or topic.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupSettingAdapter<T> extends BaseAdapter {

    private final List<T> items;
    private final Context context;

    /**
     * Built once and shared by all rows. Bounds are set in the constructor because
     * setCompoundDrawables requires a drawable whose bounds are already set.
     */
    private final Drawable flagDrawable;

    protected GroupSettingAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();

        flagDrawable = ContextCompat.getDrawable(context, R.drawable.e_flag_icon);
        flagDrawable.setBounds(0, 0, flagDrawable.getIntrinsicWidth(), flagDrawable.getIntrinsicHeight());
    }

    /**
     * Subclasses decide for each row whether the divider is shown with the caption from
     * getSubtitle.
     */
    protected abstract boolean showDivider(int position, T item);

    protected Context getContext() {
        return context;
    }

    public void sort(List<T> topics) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class GroupViewHolder {
        ImageView headImage;
        TextView nameText;
        ImageView settingImage;
        View dividerView;
        TextView dividerText;
    }

    /**
     * Caption for a visible divider, empty unless a subclass overrides it.
     */
    protected String getSubtitle(int position, T t) {
        return "";
    }

    private void bindExtra(int position, View convertView, ViewGroup parent,
                           T item, GroupViewHolder holder) {

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        //每个 item 的 布局加载方式都一样
        if (view == null) {
            view = View.inflate(context, R.layout.setting_group_item, null);
        }

        // The holder is kept as the view's tag, so a recycled view skips the findViewById lookups,
        // while a freshly inflated view has no tag and gets a new holder.
        GroupViewHolder viewHolder = (GroupViewHolder) view.getTag();
        //给每一行 item 设置布局元素
        if (viewHolder == null) {
            viewHolder = new GroupViewHolder();
            viewHolder.headImage = (ImageView) view
                    .findViewById(R.id.group_head_image);
            viewHolder.nameText = (TextView) view
                    .findViewById(R.id.group_display_name);
            viewHolder.dividerView = view.findViewById(R.id.group_scheme_divider);
            viewHolder.dividerText = (TextView) view.findViewById(R.id.group_scheme_divider_text);
            viewHolder.settingImage = (ImageView) view.findViewById(R.id.group_setting);
            view.setTag(viewHolder);
        }

        final T item = (T) getItem(position);
        if (item instanceof Group) {
            //群信息获取
            final Group group = (Group) item;
            final long gid = group.gid;

            // A positive corpId puts the flag to the right of the name. The else branch clears it
            // so a recycled row cannot keep a flag from its previous item.
            if (group.corpId > 0) {
                viewHolder.nameText.setCompoundDrawables(null, null, flagDrawable, null);
            } else {
                viewHolder.nameText.setCompoundDrawables(null, null, null, null);
            }

            final String remark = group.remark;
            final String groupName = group.groupName;
            // A non-empty remark is shown in place of the group name.
            if (StringUtil2.isNotEmpty(remark)) {
                viewHolder.nameText.setText(remark);
            } else {
                viewHolder.nameText.setText(groupName);
            }

            final String fullHash = group.head;

            ImageLoader2.getInstance().loadHeadWithName(
                    Group.buildHeadUrl(fullHash),
                    Group.getDisplayName(remark, groupName),
                    R.drawable.default_headicon_group,
                    viewHolder.headImage,
                    gid,
                    true,
                    "CommonGroupSettingAdapt");
        } else if (item instanceof Topic) {
            //讨论组信息获取
            final Topic topic = (Topic) item;
            final String name = topic.getDisplayName();
            viewHolder.nameText.setText(name);
            if (topic.corpId > 0) {
                viewHolder.nameText.setCompoundDrawables(null, null, flagDrawable, null);
            } else {
                viewHolder.nameText.setCompoundDrawables(null, null, null, null);
            }

            ImageLoader2.getInstance().loadTopicHeadImage(
                    null,
                    R.drawable.default_headicon_group,
                    R.drawable.ic_default_headicon_topic,
                    viewHolder.headImage,
                    topic.tid,
                    false,
                    "CommonGroupSettingAdapt");
        } else {
            bindExtra(position, view, parent, item, viewHolder);
        }

        // The settings icon is hidden on every row.
        viewHolder.settingImage.setVisibility(View.GONE);

        // Visibility is set in both branches so a recycled row never keeps the divider state of
        // the item it showed before.
        if (showDivider(position, item)) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.dividerText.setText(getSubtitle(position, item));
        } else {
            viewHolder.dividerView.setVisibility(View.GONE);
        }

        // A fresh listener on each bind captures this row's item, so a recycled avatar opens the
        // current item.
        viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(v, item);
            }
        });

        return view;
    }

    /**
     * 设置Data
     */
    public void setDataSet(List<T> nDatas) {
        // The caller's list is copied, so later changes to it do not reach the adapter until
        // setDataSet runs again. notifyDataSetInvalidated makes the list view rebuild its rows.
        items.clear();
        items.addAll(nDatas);
        notifyDataSetInvalidated();
    }

    /**
     * 群或讨论组详情跳转
     */
    void openDetail(View view, T item) {
        // A Group opens GroupInfo with gid under chat_intent_chatId, a Topic opens TopicData with
        // tid under im_id, and any other item does nothing.
        if (item instanceof Group) {
            final Intent intent = new Intent(HiApplication.context, GroupInfo.class);
            intent.putExtra("chat_intent_chatId", ((Group) item).gid);
            context.startActivity(intent);
        } else if (item instanceof Topic) {
            final Intent intent = new Intent(context, TopicData.class);
            intent.putExtra("im_id", ((Topic) item).tid);
            context.startActivity(intent);
        }
    }
}
