/*
 * Base list adapter for a screen that shows each group or topic with its message-receiving scheme,
 * keeping items ordered by scheme and then by sort key. Subclasses supply getGroupType, getSortKey
 * and bindItem: GroupSettingAdapter reads Group fields and TopicSettingAdapter reads Topic fields.
 * getView builds or reuses a SettingGroupViewHolder and hands it to bindItem, which sets the
 * scheme icon and tip, shows a divider where needsDivider finds a change of scheme, and attaches a
 * SchemeClickListener to the row. replaceItems sorts new data at once but swaps it into items only
 * on the ListView's message queue.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GroupSetting;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * description: 设置群或话题接收消息方式的adapter
 */
public abstract class GroupSettingBaseAdapter<T> extends BaseAdapter {
    private final Context context;
    private final ListView listView;
    /**
     * A private list that only the constructor and replaceItems fill, always with sorted contents.
     */
    final List<T> items = new ArrayList<>();
    final GroupSetting.OnGroupEventListener callback;

    GroupSettingBaseAdapter(final Context context, final ListView listView, final List<T> items,
                            final GroupSetting.OnGroupEventListener onGroupEventListener) {
        this.context = context;
        this.items.clear();
        if (items != null) {
            // Collections.sort reorders the caller's list in place before copying it. The
            // subclass's getGroupType runs here, before the subclass constructor body has run.
            sortItems(items);
            this.items.addAll(items);
        }
        this.callback = onGroupEventListener;
        this.listView = listView;
    }

    /**
     * For schemes 1 to 5 the order is 1 first, then 2 and 4 together, then 5, then 3. For example,
     * schemes [3, 1, 5, 4] sort to [1, 4, 5, 3].
     */
    private void sortItems(final List<T> items) {
        Collections.sort(items, new Comparator<T>() {
            @Override
            public int compare(T left, T right) {
                int leftScheme = getGroupType(left);
                int rightScheme = getGroupType(right);
                // 方式2与4视为同一类，同类按排序键比较
                if (leftScheme == rightScheme || leftScheme == 2 && rightScheme == 4
                        || rightScheme == 2 && leftScheme == 4) {
                    // Within one scheme class, String.compareTo orders the keys by character code,
                    // case-sensitively. A null or empty key goes after any non-empty key.
                    final String leftKey = getSortKey(left);
                    final String rightKey = getSortKey(right);
                    if (TextUtils.isEmpty(leftKey) && TextUtils.isEmpty(rightKey)) {
                        return 0;
                    } else if (TextUtils.isEmpty(leftKey)) {
                        return 1;
                    } else if (TextUtils.isEmpty(rightKey)) {
                        return -1;
                    }
                    return leftKey.compareTo(rightKey);
                }
                // For two different classes, the left item goes first when the right is 3, when
                // the right is 5 and the left is not 3, or when the left is 1 and the right is 2
                // or 4; in every other case the left goes after.
                if (rightScheme == 3
                        || rightScheme == 5 && leftScheme != 3) {
                    return -1;
                }
                if ((rightScheme == 2 || rightScheme == 4) && leftScheme == 1) {
                    return -1;
                }
                return 1;
            }
        });
    }

    /**
     * 通用方法，设置群或者圈子的接收消息方式icon
     */
    static void applySchemeIcon(final View iconView, final int scheme) {
        // The view must be an ImageView. Bind calls this as well as clicks, so each bound row with
        // scheme 1 to 4 also records an action log.
        switch (scheme) {
            case 1:
                ActionLogUtil.logAction("msg_scheme_enable");
                ((ImageView) iconView).setImageResource(R.drawable.group_rcv_msg_icon);
                break;
            case 2:
            case 4:
                ActionLogUtil.logAction("msg_show_num_only");
                ((ImageView) iconView).setImageResource(R.drawable.group_notify_msg_icon);
                break;
            case 3:
                ActionLogUtil.logAction("msg_scheme_disable");
                ((ImageView) iconView).setImageResource(R.drawable.shield);
                break;
            case 5:
                ((ImageView) iconView).setImageResource(R.drawable.ic_scheme_assistant);
                break;
            default:
                ((ImageView) iconView).setImageResource(R.drawable.group_rcv_msg_icon);
                break;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null outside the range rather than throwing.
        return position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling every position turns off the ListView's own selection and item clicks, so
        // clicks reach only the listener that each bind sets on the row view.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.setting_group_item, null);
        }
        // A recycled view keeps its holder in its tag; a new view gets one created here and
        // stored.
        SettingGroupViewHolder viewHolder = (SettingGroupViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SettingGroupViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.group_head_image);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.group_display_name);
            viewHolder.settingIcon = (ImageView) convertView.findViewById(R.id.group_setting);
            viewHolder.divider = convertView.findViewById(R.id.group_scheme_divider);
            viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.group_scheme_divider_text);
            convertView.setTag(viewHolder);
        }
        // The cast to T is unchecked; within getCount's range getItem returns a real item.
        bindItem(position, convertView, parent, (T) getItem(position), viewHolder);
        return convertView;
    }

    protected abstract void bindItem(final int position, final View convertView, final ViewGroup parent,
                                     final T item, final SettingGroupViewHolder viewHolder);

    /**
     * The list is sorted, so a divider marks the first row of each scheme block. Schemes 4 and 2
     * count as one, so [1, 1, 4, 2, 3] shows dividers at positions 0, 2 and 4.
     */
    boolean needsDivider(int position) {
        if (position == 0) {
            return true;
        }
        T left = (T) getItem(position - 1);
        T right = (T) getItem(position);
        // A null neighbour can only come from an out-of-range position.
        if (left == null) {
            return true;
        }
        if (right == null) {
            return false;
        }
        int leftScheme = getGroupType(left);
        int rightScheme = getGroupType(right);
        leftScheme = leftScheme == 4 ? 2 : leftScheme;
        rightScheme = rightScheme == 4 ? 2 : rightScheme;
        return leftScheme != rightScheme;
    }

    protected abstract int getGroupType(T item);

    protected abstract String getSortKey(T item);

    /**
     * 更新数据源
     */
    public void replaceItems(final List<T> items) {
        if (items != null) {
            sortItems(items);
        }
        final List<T> newList = items;
        if (listView != null) {
            // Swapping and notifying inside one runnable keeps the list contents and
            // notifyDataSetChanged together on the UI thread.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (newList != null) {
                        GroupSettingBaseAdapter.this.items.clear();
                        GroupSettingBaseAdapter.this.items.addAll(newList);
                        notifyDataSetChanged();
                    } else {
                        GroupSettingBaseAdapter.this.items.clear();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    static class SettingGroupViewHolder {
        ImageView avatar;
        TextView titleView;
        ImageView settingIcon;
        TextView subtitleView;
        View divider;
    }

    /**
     * 对客户端群列表接收消息属性改变进行响应处理
     */
    class SchemeClickListener implements View.OnClickListener {

        private final ImageView iconView;
        private final long gid;
        private final int scheme;

        /**
         * The scheme is captured at bind time, so a click reports the scheme the row showed when
         * it was bound.
         */
        SchemeClickListener(final long gid, final int scheme, final ImageView iconView) {
            this.gid = gid;
            this.scheme = scheme;
            this.iconView = iconView;
        }

        @Override
        public void onClick(View view) {
            // Without a callback the click changes nothing, not even the icon.
            if (callback == null) {
                return;
            }
            // Re-applies this row's icon and logs again before passing the id and scheme to the
            // callback.
            applySchemeIcon(iconView, scheme);
            callback.onGroupEvent(gid, scheme);
        }
    }

    /**
     * Uses the raw type, so items arrive as Object and are cast to Group; a list holding anything
     * else throws ClassCastException while sorting or binding.
     */
    public static class GroupSettingAdapter extends GroupSettingBaseAdapter {

        private final Drawable flagIcon;

        public GroupSettingAdapter(Context context, final ListView listView, List items,
                                   final GroupSetting.OnGroupEventListener onGroupEventListener) {
            super(context, listView, items, onGroupEventListener);
            final Resources res = context.getResources();
            flagIcon = res.getDrawable(R.drawable.e_flag_icon);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
            // size is set once here.
            flagIcon.setBounds(0, 0, flagIcon.getIntrinsicWidth(), flagIcon.getIntrinsicHeight());
        }

        protected int groupScheme(final Group group) {
            return group.scheme;
        }

        protected String groupSortKey(final Group group) {
            return group.orderName;
        }

        public void bindGroup(int position, final View convertView, final ViewGroup parent,
                              final Group group, final SettingGroupViewHolder viewHolder) {
            final long gid = group.gid;
            // The flag drawable goes on the right of the title only when corpId is positive;
            // otherwise it is cleared, so recycled rows lose it.
            if (group.corpId > 0) {
                viewHolder.titleView.setCompoundDrawables(null, null, flagIcon, null);
            } else {
                viewHolder.titleView.setCompoundDrawables(null, null, null, null);
            }
            final String remark = group.remark;
            final String name = group.groupName;
            // A non-empty remark replaces the group name as the title.
            if (StringUtil2.isNotEmpty(remark)) {
                viewHolder.titleView.setText(remark);
            } else {
                viewHolder.titleView.setText(name);
            }
            final String headId = group.head;
            // The head URL is built from the head field, and the avatar is tagged with the gid
            // afterwards.
            ImageLoader2.getInstance().loadHeadImage(Group.buildHeadUrl(headId),
                    Group.getDisplayName(remark, name),
                    R.drawable.default_headicon_group, viewHolder.avatar, gid, true, "GroupSettingAdapter");
            viewHolder.avatar.setTag(gid);

            final int scheme = group.scheme;
            applySchemeIcon(viewHolder.settingIcon, scheme);
            // Only schemes 1 to 5 set a new tip; schemes 2 and 4 share a tip.
            switch (scheme) {
                case 1:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_enable_tip);
                    break;
                case 2:
                case 4:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_shownum_tip);
                    break;
                case 3:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_disable_tip);
                    break;
                case 5:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_assistant_tip);
                    break;
                default:
                    break;
            }
            // The tip becomes text such as "<tip> (<only-mobile note>)", with the note read from
            // the application's resources.
            viewHolder.subtitleView.append(" (");
            viewHolder.subtitleView.append(HiApplication.context.getResources()
                    .getString(R.string.group_assistant_only_mobile_effect));
            viewHolder.subtitleView.append(")");
            if (needsDivider(position)) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, replacing the one a recycled row had.
            final SchemeClickListener clickListener = new SchemeClickListener(gid, scheme, viewHolder.settingIcon);
            convertView.setOnClickListener(clickListener);
        }

        @Override
        protected int getGroupType(Object item) {
            return groupScheme((Group) item);
        }

        @Override
        protected String getSortKey(Object item) {
            return groupSortKey((Group) item);
        }

        @Override
        public void bindItem(int position, View convertView, ViewGroup parent, Object item, SettingGroupViewHolder viewHolder) {
            bindGroup(position, convertView, parent, (Group) item, viewHolder);
        }
    }

    /**
     * Same layout as GroupSettingAdapter, but it reads Topic fields and passes the tid wherever
     * the group version passes a gid.
     */
    public static class TopicSettingAdapter extends GroupSettingBaseAdapter {

        final Drawable flagIcon;

        public TopicSettingAdapter(Context context, final ListView listView, List items,
                                   final GroupSetting.OnGroupEventListener onGroupEventListener) {
            super(context, listView, items, onGroupEventListener);
            final Resources res = context.getResources();
            flagIcon = res.getDrawable(R.drawable.e_flag_icon);
            flagIcon.setBounds(0, 0, flagIcon.getIntrinsicWidth(), flagIcon.getIntrinsicHeight());
        }

        protected int topicScheme(final Topic topic) {
            return topic.scheme;
        }

        protected String topicSortKey(final Topic topic) {
            return topic.orderName;
        }

        public void bindTopic(final int position, final View convertView,
                              final ViewGroup parent, final Topic topic, final SettingGroupViewHolder viewHolder) {
            final long tid = topic.tid;
            final int corpId = topic.corpId;
            final String topicName = topic.getTopicName();
            viewHolder.titleView.setText(topicName);
            if (corpId > 0) {
                viewHolder.titleView.setCompoundDrawables(null, null, this.flagIcon, null);
            } else {
                viewHolder.titleView.setCompoundDrawables(null, null, null, null);
            }
            // Topics load a default head image with no URL, so every topic shows the topic
            // placeholder.
            ImageLoader2.getInstance().loadDefaultHeadImage(null, R.drawable.default_headicon_group, R.drawable.ic_default_headicon_topic,
                    viewHolder.avatar, topic.tid, false, "GroupSettingAdapter");
            viewHolder.avatar.setTag(tid);

            // Reads the scheme through topicScheme, the same accessor that the sort uses.
            final int scheme = topicScheme(topic);
            applySchemeIcon(viewHolder.settingIcon, scheme);
            switch (scheme) {
                case 1:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_enable_tip);
                    break;
                case 2:
                case 4:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_shownum_tip);
                    break;
                case 3:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_disable_tip);
                    break;
                case 5:
                    viewHolder.subtitleView.setText(R.string.msg_scheme_assistant_tip);
                    break;
                default:
                    break;
            }
            viewHolder.subtitleView.append(" (");
            viewHolder.subtitleView.append(HiApplication.context.getResources().getString(R.string.group_assistant_only_mobile_effect));
            viewHolder.subtitleView.append(")");
            if (needsDivider(position)) {
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
            }
            // The callback receives the tid in the gid parameter.
            final SchemeClickListener clickListener = new SchemeClickListener(tid, scheme, viewHolder.settingIcon);
            convertView.setOnClickListener(clickListener);
        }

        @Override
        protected int getGroupType(Object item) {
            return topicScheme((Topic) item);
        }

        @Override
        protected String getSortKey(Object item) {
            return topicSortKey((Topic) item);
        }

        @Override
        public void bindItem(int position, View convertView, ViewGroup parent, Object item, SettingGroupViewHolder viewHolder) {
            bindTopic(position, convertView, parent, (Topic) item, viewHolder);
        }
    }
}
