/*
 * Shows group search results as rows with avatar, name, optional description and a joined label,
 * and sends clicks on a row's button to one of two group-info screens. The constructor and
 * refreshJoinStates fill joinStates by asking GroupManager for each gid, and a non-null group
 * counts as joined. updateJoinState, markJoined and markUnjoined change single entries without
 * notifying the adapter, so rows show the change only when they are bound again. getView reads
 * joinStates to choose the label and listener, and the unjoined listener records lastUnjoinedGid
 * before opening its screen.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.GroupUnjoinedInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.StringUtil2;

import java.util.List;

/**
 * description: 通过查找添加群的adapter
 */
public class AddGroupByQueryListAdapter extends BaseAdapter {

    private final Context context;
    final Activity activity;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so clearAll also empties the caller's list, and additions
     * made by the caller show up here.
     */
    private final List<Group> groups;
    /**
     * Keyed by gid, true meaning joined; getView sets a label and listener only for rows whose gid
     * has an entry.
     */
    public final LongSparseArray<Boolean> joinStates; // 是否加入到群中标识
    /**
     * Stays 0 until an unjoined row's button is clicked.
     */
    public long lastUnjoinedGid; // 最近点击的未加入群的gid

    public AddGroupByQueryListAdapter(final Context context, final List<Group> groups) {
        this.context = context;
        // Throws ClassCastException unless the context is an Activity; both click listeners need
        // it to start screens.
        this.activity = (Activity) context;
        this.groups = groups;
        this.joinStates = new LongSparseArray<>();
        // Duplicate gids in the list collapse into one entry, so the last put for a gid wins.
        for (Group group : groups) {
            if (GroupManager.getInstance().getGroup(group.gid) != null) {
                joinStates.put(group.gid, true);
            } else {
                joinStates.put(group.gid, false);
            }
        }
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lastUnjoinedGid = 0L;
    }

    /**
     * Queries one gid, adding an entry even when the group is not in the list.
     */
    public void updateJoinState(final Group group) {
        if (GroupManager.getInstance().getGroup(group.gid) != null) {
            joinStates.put(group.gid, true);
        } else {
            joinStates.put(group.gid, false);
        }
    }

    /**
     * Clears before rebuilding, so entries that updateJoinState added for gids outside the list
     * are dropped.
     */
    public void refreshJoinStates() {
        if (groups == null || joinStates == null) {
            return;
        }
        joinStates.clear();
        for (Group group : groups) {
            if (GroupManager.getInstance().getGroup(group.gid) != null) {
                joinStates.put(group.gid, true);
            } else {
                joinStates.put(group.gid, false);
            }
        }
    }

    public void clearAll() {
        joinStates.clear();
        groups.clear();
    }

    @Override
    public int getCount() {
        return this.groups == null ? 0 : this.groups.size();
    }

    @Override
    public Object getItem(int pos) {
        // An index past the end returns the last group rather than null; for example, size 3 and
        // pos 5 returns the item at index 2, and an empty list returns null.
        if (pos < 0 || this.groups == null) {
            return null;
        }
        if (this.groups.size() > pos) {
            return this.groups.get(pos);
        } else {
            return this.groups.size() == 0 ? null : this.groups.get(this.groups.size() - 1);
        }
    }

    @Override
    public long getItemId(int pos) {
        // The id is the position, so ids change when the list changes.
        return pos;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // With a null parent the root's layout params are ignored, which is the reason for the
            // InflateParams suppression.
            convertView = inflater.inflate(R.layout.add_group_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.description = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.statusText = (TextView) convertView.findViewById(R.id.add_group_status);
            holder.searchButton = convertView.findViewById(R.id.search_group);
            // The holder is stored under a tag key, leaving the untagged slot free.
            convertView.setTag(R.id.tag_viewholder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_viewholder);
        }

        // Reads the list directly rather than through getItem's clamping.
        Group group = this.groups.get(pos);
        if (group != null) {
            holder.avatar.setTag(group);
            holder.groupName.setText(group.getDisplayName());
            if (StringUtil2.isNotEmpty(group.desc)) {
                holder.description.setText(group.desc);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the description's space, so row heights stay alike.
                holder.description.setVisibility(View.INVISIBLE);
            }
            if (null != joinStates && joinStates.indexOfKey(group.gid) >= 0) {
                if (joinStates.get(group.gid)) {
                    holder.statusText.setText(R.string.join_group_add_joined);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.searchButton.setOnClickListener(new JoinGroupClickListener(group.gid));
                } else {
                    holder.statusText.setVisibility(View.GONE);
                    holder.searchButton.setOnClickListener(new UnjoinedGroupClickListener(group));
                }
            }
            // For gid 42 the tag is "AddGroupByQueryListAdapter42".
            convertView.setTag(R.id.tag_image_id, "AddGroupByQueryListAdapter" + group.gid);
            ImageLoader2.getInstance()
                    .loadHeadImage(group.getHeadUrl(), group.getDisplayName(), R.drawable.default_headicon_group, holder.avatar,
                            group.gid, true, "AddGroupByQueryListAdapter");
        }
        return convertView;
    }

    /**
     * Only gids present in the list are marked.
     */
    public void markJoined(final long gid) {
        if (groups != null) {
            for (Group group : groups) {
                if (group.gid == gid) {
                    joinStates.put(group.gid, true);
                }
            }
        }
    }

    public void markUnjoined(final long gid) {
        if (groups != null) {
            for (Group group : groups) {
                if (group.gid == gid) {
                    joinStates.put(group.gid, false);
                }
            }
        }
    }

    static class ViewHolder {
        ImageView avatar;
        TextView groupName;
        TextView description;
        TextView statusText;
        View searchButton;
    }

    // 已加入的群，跳转到群信息页面;
    private class JoinGroupClickListener implements View.OnClickListener {
        final long gid;

        JoinGroupClickListener(final long gid) {
            this.gid = gid;
        }

        @Override
        public void onClick(View view) {
            // Sends the gid as "chat_intent_chatId" and the current activity's class name as
            // "is_from".
            IntentUtil.startActivityWithExtras(activity, GroupInfo.class, "chat_intent_chatId", gid,
                    "is_from", activity.getClass().getName());
        }
    }

    // 未加入群检索到群信息后，跳转到群信息页面;
    private class UnjoinedGroupClickListener implements View.OnClickListener {
        final Group group;

        UnjoinedGroupClickListener(Group group) {
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            // Set before launching, so the value is in place by the time the user returns from the
            // screen.
            lastUnjoinedGid = group.gid;
            IntentUtil.startActivity(activity, GroupUnjoinedInfo.class, "chat_intent_group_entity", group);
        }
    }
}
