/*
 * Feeds a list widget with one row per group member, showing the name, signature, avatar, presence
 * icon and a role header. The adapter keeps its own copy of the member list. sortMembers orders a
 * list by role, then online state, then the pinyin of the display name, and getView relies on that
 * order to show the role header only on the first row of each role run. bindHeadImage dims offline
 * avatars and opens a profile screen on click, reading the member id that getView stores on the
 * image view just before calling it.
 */
package com.baidu.hi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.kx.util.UtilPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {

    private static final String TAG = "GroupMemberListAdapter";
    /**
     * Owned copy filled by setMembers; getMembers hands out this same list, so changes made
     * through it show up in the rows when the list view next redraws.
     */
    private final List<GroupMember> members = new ArrayList<>();
    final Context context;

    /**
     * Set only when the given context is an Activity; otherwise it stays null.
     */
    Activity activity;

    public GroupMemberListAdapter(final Context context, final List<GroupMember> members,
                                  final ImageResponseListener imageResponseListener) {
        setMembers(members);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Uses the member's contact name, or the logged-in user's nickname when the row is the current
     * user, as the name passed to ImageLoader2 along with the default online icon. A member
     * without contact data counts as status 5 and is therefore dimmed.
     */
    private void bindHeadImage(ImageView headImage, GroupMember member) {
        if (headImage == null || member == null) {
            return;
        }

        long memberId = member.friendId;
        String friendName = null;
        if (member.friends != null) {
            friendName = member.friends.getName();
        }

        if (AccountUtil.getInstance().getCurrentUserId() == memberId) {
            friendName = AccountUtil.getInstance().getCurrentUser().nickname;
        }

        int status = member.friends == null ? 5 : member.friends.status;
        // Full opacity only when the status is none of 4, 5 or 6 and the app is not OFFLINE. For
        // example, a status 1 member shows at 255, but every member shows at 65 while the app is
        // offline.
        if (status != 5 && status != 6 && status != 4 && HiApplication.getAppStatus2() != HiApplication.AppStatus.OFFLINE) {
            headImage.setAlpha(255);
        } else {
            headImage.setAlpha(65);
        }
        ImageLoader2.getInstance().load(friendName, R.drawable.default_headicon_online, headImage,
                memberId, true, TAG);
        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getView sets tag_imageview_id before calling bindHeadImage; without that tag the
                // unboxing cast would fail on null.
                long memberId = (long) v.getTag(R.id.tag_imageview_id);
                Intent intent;
                // The user's own avatar opens SelfData with info_type 0; anyone else opens
                // FriendData with info_type 1. Both carry the id as im_id.
                if (memberId == AccountUtil.getInstance().getCurrentUserId()) {
                    intent = new Intent(HiApplication.context, SelfData.class);
                    intent.putExtra("info_type", 0);
                    intent.putExtra("im_id", memberId);
                    context.startActivity(intent);
                    return;
                }
                intent = new Intent(HiApplication.context, FriendData.class);
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", memberId);
                context.startActivity(intent);
            }
        });

    }

    /**
     * Negative types are ignored and leave the previous text. Type 2 shows the owner label, 1 the
     * admin label, and any other non-negative value the plain member label.
     */
    private void bindMemberType(int memberType, TextView tvMemberType) {
        if (tvMemberType == null || memberType < 0) {
            return;
        }
        switch (memberType) {
            case 2:
                tvMemberType.setText(context.getResources().getString(R.string.group_owner));
                break;
            case 1:
                tvMemberType.setText(context.getResources().getString(R.string.group_admin));
                break;
            default:
                tvMemberType.setText(context.getResources().getString(R.string.group_member));
                break;

        }
    }

    /**
     * Sorts in place on three keys. First is identityType, in the reverse of MiscUtils.compare's
     * order. Second, only when both members have contact data, status below 4 comes before 4 or
     * above. Last is the pinyin of the display name. Equal identityTypes therefore end up
     * adjacent, which the header logic in getView depends on.
     */
    public static void sortMembers(List<GroupMember> members) {
        try {
            Collections.sort(members, new Comparator<GroupMember>() {
                @Override
                public int compare(GroupMember m1, GroupMember m2) {
                    // sort group by role
                    int role = MiscUtils.compare(m1.identityType, m2.identityType);
                    if (role != 0) {
                        return -role;
                    }
                    //offline friend fall to list's bottom
                    if (m1.friends != null && m2.friends != null) {
                        // For example, statuses 1 and 5 give -1, so the status 1 member comes
                        // first; statuses 5 and 6 fall through to the name comparison.
                        if (m1.friends.status < 4 && m2.friends.status >= 4) {
                            return -1;
                        } else if (m1.friends.status >= 4 && m2.friends.status < 4) {
                            return 1;
                        }
                    }

                    // sort group by name
                    return UtilPinyin.getPinyin(m1.getDisplayName()).compareTo(UtilPinyin.getPinyin(m2.getDisplayName()));
                }
            });
        } catch (Exception e) {
            // Any exception from sorting or from the comparator is logged rather than rethrown, so
            // callers get no signal that sorting failed.
            LogUtil.e(TAG, "groupMemberSort Exception", e);
        }
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row slot, not the member, when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its child lookups in a ViewHolder stored as the
        // view tag; a recycled row reuses that holder.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_member_list_item, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_check_box);
            holder.headImage = (ImageView) convertView.findViewById(R.id.friend_head);
            holder.friendName = (TextView) convertView.findViewById(R.id.friend_display_name);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.friend_status);
            holder.signature = (TextView) convertView.findViewById(R.id.friend_signature);
            holder.memberType = (TextView) convertView.findViewById(R.id.member_type);
            holder.memberTypeContainer = convertView.findViewById(R.id.member_type_container);
            holder.deleteBox = (ImageView) convertView.findViewById(R.id.group_member_delete_box);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GroupMember member = members.get(position);

        // Rows for a null member or for non-positive group or friend ids return without binding,
        // keeping whatever the view showed from its earlier use.
        if (member == null || member.groupId <= 0 || member.friendId <= 0) {
            return convertView;
        }

        long userId = member.friendId;
        long groupId = member.groupId;
        Contact friends = member.friends;
        if (holder.checkBox != null) {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.friendName.setText(member.getDisplayName());
        holder.signature.setText(friends == null ? "" : friends.personalComment);
        // Missing contact data counts as status 5, the same rule bindHeadImage applies.
        final int memeStatus = (friends == null) ? 5 : friends.status;

        // These tags must be set before bindHeadImage, whose click listener reads the id back from
        // the view.
        holder.headImage.setTag(R.id.tag_second, memeStatus);
        holder.headImage.setTag(R.id.tag_imageview_id, userId);
        bindHeadImage(holder.headImage, member);

        boolean isBlack = ContactDataLogic.isBlocked(userId);
        int clientType = friends != null ? friends.clientType : -1;

        // Icon precedence is: blocked first, then the current user's own login state (which also
        // replaces the signature with their own comment), then the member's status and client
        // type.
        holder.statusIcon.setVisibility(View.VISIBLE);
        // load friend status
        if (isBlack) {
            ImageLoader2.getInstance().showResource(R.drawable.iv_status_block, holder.statusIcon);
        } else if (AccountUtil.getInstance().getCurrentUserId() == userId) {
            final int loginStatus = AccountUtil.getInstance().getCurrentUser().isLogin;
            final int imageId = FriendManager.getStatusIcon(loginStatus);
            // getStatusIcon results of -1 or 0 fall back to the offline icon.
            if (imageId != -1 && imageId != 0) {
                ImageLoader2.getInstance().showResource(imageId, holder.statusIcon);
            } else {
                ImageLoader2.getInstance().showResource(R.drawable.iv_status_offline, holder.statusIcon);
            }
            holder.signature.setText(AccountUtil.getInstance().getCurrentUser().personalComment);
        } else {
            //设置好友的在线状态
            final int imageId = FriendManager.getStatusIcon(memeStatus);
            if (imageId != -1 && imageId != 0) {
                ImageLoader2.getInstance().showResource(imageId, holder.statusIcon);
            } else {
                ImageLoader2.getInstance().showResource(R.drawable.iv_status_offline, holder.statusIcon);
            }
            // This second pass replaces the icon just set. Status 1 on clientType 4 shows the
            // phone icon, status 1 on clientType 2 shows the online icon, and anything else shows
            // the raw getStatusIcon result.
            if (clientType == 4 && memeStatus == 1) {
                ImageLoader2.getInstance().showResource(R.drawable.iv_status_phone, holder.statusIcon);
            } else if (clientType == 2 && memeStatus == 1) {
                ImageLoader2.getInstance().showResource(R.drawable.iv_status_online, holder.statusIcon);
            } else {
                ImageLoader2.getInstance().showResource(FriendManager.getStatusIcon(memeStatus), holder.statusIcon);
            }
        }

        // Runs last, so while the app is OFFLINE every row shows only the block or offline icon,
        // whatever was chosen above.
        if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
            if (isBlack) {
                ImageLoader2.getInstance().showResource(R.drawable.iv_status_block, holder.statusIcon);
            } else {
                ImageLoader2.getInstance().showResource(R.drawable.iv_status_offline, holder.statusIcon);
            }
        }

        if (member.identityType != -1) {
            int role = member.identityType;

            boolean isFirstPosition;

            // A header appears at position 0 or wherever identityType differs from the previous
            // row. With types [2, 1, 1, 0], headers show at positions 0, 1 and 3; this depends on
            // the list having been ordered by sortMembers.
            if (position != 0 && role == members.get(position - 1).identityType) {
                isFirstPosition = false;
            } else {
                isFirstPosition = true;
            }
            if (isFirstPosition) {
                holder.memberTypeContainer.setVisibility(View.VISIBLE);
                bindMemberType(role, holder.memberType);
            } else {
                holder.memberTypeContainer.setVisibility(View.GONE);
            }
        } else {
            holder.memberTypeContainer.setVisibility(View.GONE);
        }
        holder.deleteBox.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    /**
     * Replaces the contents rather than the list reference, so a list returned earlier by
     * getMembers stays current. A null argument leaves the adapter empty.
     */
    public void setMembers(final List<GroupMember> members) {
        this.members.clear();
        if (members != null) {
            this.members.addAll(members);
        }
    }

    final static class ViewHolder {
        CheckBox checkBox;
        ImageView headImage;
        TextView friendName;
        ImageView statusIcon;
        TextView signature;
        TextView memberType;
        View memberTypeContainer;
        ImageView deleteBox;
    }
}
