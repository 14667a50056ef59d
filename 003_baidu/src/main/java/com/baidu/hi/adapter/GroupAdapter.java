/*
 * Shows a list of groups, one row each, with a name, an optional enterprise flag, a scheme icon,
 * an avatar and, in select mode, a checkbox. A parallel list of SelectableContact entries is built
 * from the groups in the same order. Each entry holds its row's selection state and remembers
 * which row view currently shows it. getView links each entry to its row view, so
 * updateItemSelection and updateSelection can flip a visible checkbox directly. setSelectMode
 * decides whether checkboxes appear on the next bind.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GroupAdapter extends BaseAdapter {


    /**
     * Backing rows; getCount, getItem and getView all index into it, and items must hold an entry
     * at each of these positions.
     */
    private final List<Group> groups;

    final Context context;
    private final LayoutInflater mInflater;
    private final Drawable flagDrawable;

    boolean selectMode = false;
    private boolean headClickEnabled = false;

    /**
     * Selection state indexed like groups; the constructor builds it once, so it reflects the
     * groups present at that time.
     */
    private List<SelectableContact> items;

    public GroupAdapter(Context context, List<Group> groups) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.groups = groups;
        items = buildItems(groups);

        // Bounds are set once here because setCompoundDrawables draws a drawable at its own
        // bounds; without them the flag would have zero size.
        flagDrawable = this.context.getResources().getDrawable(R.drawable.e_flag_icon);
        flagDrawable.setBounds(0, 0, flagDrawable.getIntrinsicWidth(), flagDrawable.getIntrinsicHeight());
    }

    /**
     * Creates one kind-2 entry per group, in the same order, carrying the group's head URL; it
     * also assigns the field before returning it.
     */
    private List<SelectableContact> buildItems(List<Group> vGroups) {
        items = new ArrayList<>();
        for (Group group : vGroups) {
            items.add(new SelectableContact(group.gid, 2, Group.buildHeadUrl(group.head)));
        }
        return items;
    }

    // 	头像放大
    @SuppressWarnings("unused")
    public void setHeadClickEnabled(boolean enable) {
        headClickEnabled = enable;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Updates the stored selection and, if a row view is attached, also updates its checkbox right
     * away without a full notifyDataSetChanged.
     */
    public void updateItemSelection(int position, SelectableContact selectableContact) {
        // Copies the flag into the entry at position, then sets the checkbox of the view attached
        // to the passed contact, whose tag getView set to a GroupViewHolder.
        items.get(position).setSelected(selectableContact.isSelected());
        View view = selectableContact.getView();
        if (view != null) {
            final GroupViewHolder holder = (GroupViewHolder) view.getTag();

            if (!selectableContact.isSelected()) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
        }
    }

    /**
     * Every item with the same contact id is updated, not only the first, each in its own row view.
     */
    public void updateSelection(SelectableContact selectableContact) {
        // Matching is by contact id, so an id that appears in several rows is updated in each of
        // them.
        for (SelectableContact sc : items) {
            if (Objects.equals(sc.getContactId(), selectableContact.getContactId())) {
                sc.setSelected(selectableContact.isSelected());
                View view = sc.getView();
                // A null view means the entry has no row on screen; its stored flag is applied
                // when getView next binds it.
                if (view != null) {
                    final GroupViewHolder holder = (GroupViewHolder) view.getTag();

                    if (selectableContact.isSelected()) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    public SelectableContact getItemAt(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getCount() {
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        if (groups == null) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Rows are recycled: a row is inflated and its holder stored as the tag only when no
        // convertView is offered.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.group_item, parent, false);
            holder = new GroupViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.group_check_box);
            holder.headView = (ImageView) convertView.findViewById(R.id.group_head_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_display_name);
            holder.schemeView = (ImageView) convertView.findViewById(R.id.group_scheme);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The checkbox is set on every bind because a recycled row may still show another group's
        // state.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (items.get(position).isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        final Group group = groups.get(position);
        long gid = group.gid;
        int corpId = group.corpId;
        String gname = group.remark;
        String groupName = group.groupName;
        // The remark wins when it is not empty; otherwise the group name is shown.
        if (StringUtil2.isNotEmpty(gname)) {
            holder.nameView.setText(gname);
        } else {
            holder.nameView.setText(groupName);
        }

        // Any positive corpId puts the flag to the right of the name; the else branch clears a
        // flag left by a recycled row.
        if (corpId > 0) {
            holder.nameView.setCompoundDrawables(null, null, flagDrawable, null);
        } else {
            holder.nameView.setCompoundDrawables(null, null, null, null);
        }

        // Scheme 2 or 4 shows the notify icon, 3 shows the shield icon, and any other value hides
        // the icon view.
        switch (group.scheme) {

            case 2:
            case 4: {
                holder.schemeView.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayResource(R.drawable.group_notify_msg_icon, holder.schemeView);
            }
            break;

            case 3: {
                holder.schemeView.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayResource(R.drawable.shield, holder.schemeView);
            }
            break;

            default: {
                holder.schemeView.setVisibility(View.GONE);
                ImageLoader2.getInstance().displayResource(R.drawable.group_rcv_msg_icon, holder.schemeView);
            }
            break;
        }

        String url = Group.buildHeadUrl(group.head);
        String message = Group.getDisplayName(gname, groupName);
        ImageLoader2.getInstance().loadHeadWithName(url, message,
                R.drawable.default_headicon_group, holder.headView, gid, true, "ShareGroupAdapter");
        // The id is kept on the view so the click handler reads the group shown now rather than a
        // captured position.
        holder.headView.setTag(R.id.tag_imageview_id, gid);

        // 头像放大
        if (headClickEnabled) {
            holder.headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing in select mode or when the stored id is missing or 0;
                    // otherwise they open GroupInfo with that id.
                    if (!selectMode) {
                        Long groupId = (Long) v.getTag(R.id.tag_imageview_id);
                        if (groupId == null || groupId == 0) {
                            return;
                        }
                        Intent i = new Intent(HiApplication.context, GroupInfo.class);
                        i.putExtra("chat_intent_chatId", groupId.longValue());
                        context.startActivity(i);
                    }
                }
            });
        }

        // The previous entry is unlinked only if it still points at this row, so a later selection
        // update for it can't change the checkbox of the group now shown here. For example, if a
        // row showed entry 0 and is reused for entry 5, entry 0 loses the row and entry 5 gains
        // it.
        if (holder.item != null && holder.item.getView() == convertView) {
            holder.item.setView(null);
        }
        holder.item = items.get(position);
        items.get(position).setView(convertView);
        return convertView;
    }

    /**
     * Linear search that returns the first entry with the id, or null when none matches.
     */
    public SelectableContact findItemById(long id) {
        for (SelectableContact sc : items) {
            if (sc.getContactId() == id) {
                return sc;
            }
        }
        return null;
    }

    static class GroupViewHolder {

        CheckBox checkBox;
        ImageView headView;
        TextView nameView;                   //组名
        ImageView schemeView;                // 免打扰icon
        /**
         * Entry currently bound to this row, used to unlink it when the row is reused.
         */
        SelectableContact item;
    }

}
