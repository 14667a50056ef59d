/*
 * Shows the members of a discussion topic, one row per TopicMember with avatar, name, signature
 * and status icon. setMembers copies the given list into the adapter's own list. getView reuses
 * the row's cached holder, returns rows with incomplete member data unfilled, and stores status
 * and id as tags on the avatar before loadAvatar dims and loads it. The status icon is chosen from
 * block state, the user's own status, the friend's status and terminal type, and finally the app's
 * offline state.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicMemberAdapter extends BaseAdapter {
    final Context context;
    private final List<TopicMember> members = new ArrayList<>();

    public TopicMemberAdapter(Context context, List<TopicMember> mems) {
        setMembers(mems);
        this.context = context;
    }
    //加载头像，并设置点击头像跳转
    private void loadAvatar(ImageView view, TopicMember gm) {
        if (null == view || null == gm) {
            return;
        }
        long uid = gm.friendId;

        String avatarHash = null;
        if (gm.friends != null) {
            avatarHash = gm.friends.getAvatarHash();
        }
        // For the signed-in user, the avatar hash comes from the current account's head, not the
        // member's friend record.
        if (AccountUtil.getInstance().getCurrentUserId() == uid) {
            avatarHash = AccountUtil.getInstance().getCurrentUser().head;
        }

        // A missing friend record counts as status 5. Status 4, 5 or 6, or the app being offline,
        // draws the avatar at alpha 0x41 (65 of 255, about a quarter opacity), and anything else
        // is fully opaque.
        int status = gm.friends == null ? 5 : gm.friends.status;
        if (status == 5 || status == 6 || status == 4 || HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
            view.setAlpha(0x41);
        } else {
            view.setAlpha(0xFF);
        }
        ImageLoader2.getInstance().loadHeadImage(
                avatarHash,
                R.drawable.default_headicon_online,
                view,
                uid,
                true,
                "TopicMemberAdapter");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id that getView stores under tag_imageview_id before it calls
                // loadAvatar. The unboxing cast relies on that tag holding a Long.
                long imId = (long) v.getTag(R.id.tag_imageview_id);
                Intent intent = new Intent(HiApplication.context, FriendData.class);//跳转到好友个人信息页面
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", imId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_member_list_item, null);
            viewHolder = new MemberViewHolder();

            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.friend_head);
            viewHolder.friendName = (TextView) convertView.findViewById(R.id.friend_display_name);
            viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.friend_status);
            viewHolder.signatureText = (TextView) convertView.findViewById(R.id.friend_signature);

            viewHolder.typeText = (TextView) convertView.findViewById(R.id.member_type);
            // The type label, type container and delete box are hidden once at inflation, and this
            // adapter never shows them.
            viewHolder.typeText.setVisibility(View.GONE);
            viewHolder.typeContainer = convertView.findViewById(R.id.member_type_container);
            viewHolder.typeContainer.setVisibility(View.GONE);

            viewHolder.deleteBox = (ImageView) convertView.findViewById(R.id.group_member_delete_box);
            viewHolder.deleteBox.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberViewHolder) convertView.getTag();
        }

        // Rows with a null member, a topicId <= 0 or a friendId <= 0 are returned as inflated or
        // recycled, without being filled.
        TopicMember topicMember = members.get(position);
        if (null == topicMember) {
            return convertView;
        }
        if (topicMember.topicId <= 0) {
            return convertView;
        }

        long imid = topicMember.friendId;
        if (imid <= 0) {
            return convertView;
        }

        Friend friends = topicMember.friends;
        LogUtil.d(TopicMemberAdapter.class.getSimpleName(), "friends: " + (friends == null ? "null" : friends.toString()));
        viewHolder.friendName.setText(topicMember.getDisplayName());
        viewHolder.signatureText.setText(friends == null ? "" : friends.personalComment);
        // With no friend record, status defaults to 5 and realStatus, taken from terminalType,
        // defaults to -1.
        int status = friends == null ? 5 : friends.status;
        int realStatus = friends == null ? -1 : friends.terminalType;
        viewHolder.headImage.setTag(R.id.tag_second, status);
        viewHolder.headImage.setTag(R.id.tag_imageview_id, imid);
        loadAvatar(viewHolder.headImage, topicMember);
        // Holds ContactDataLogic.isBlocked(imid). A blocked member gets the block icon here and
        // again in the offline check.
        final boolean isStranger = ContactDataLogic.isBlocked(imid);
        viewHolder.statusImage.setVisibility(View.VISIBLE);
        if (isStranger) {
            ImageLoader2.getInstance().displayResource(R.drawable.iv_status_block, viewHolder.statusImage);
        } else {
            if (AccountUtil.getInstance().getCurrentUserId() == imid) {
                // For the signed-in user, the icon comes from the account's own userStatus. A
                // getStatusIcon result of -1 or 0 falls back to the offline drawable, and the
                // signature shows the account's personalComment.
                final int tempStatus = FriendManager.getStatusIcon(
                        AccountUtil.getInstance().getCurrentUser().userStatus);
                if (tempStatus == -1 || tempStatus == 0) {
                    //heads_offline
                    ImageLoader2.getInstance()
                            .displayResource(R.drawable.iv_status_offline, viewHolder.statusImage);
                } else {
                    ImageLoader2.getInstance()
                            .displayResource(tempStatus, viewHolder.statusImage);
                }

                viewHolder.signatureText.setText(AccountUtil.getInstance().getCurrentUser().personalComment);

            } else {
                final int statusIcon = FriendManager.getStatusIcon(status);
                if (statusIcon == -1 || statusIcon == 0) {
                    //heads_offline
                    ImageLoader2.getInstance()
                            .displayResource(R.drawable.iv_status_offline, viewHolder.statusImage);
                } else {
                    ImageLoader2.getInstance()
                            .displayResource(statusIcon, viewHolder.statusImage);
                }

                // The icon is then set again from the terminal type. With status 1, terminalType 4
                // shows the phone icon and 2 the online icon; for example, status 1 with
                // terminalType 4 ends on iv_status_phone. Every other case shows
                // getStatusIcon(status).
                if (realStatus == 4 && status == 1) {
                    //手机端
                    ImageLoader2.getInstance().displayResource(R.drawable.iv_status_phone, viewHolder.statusImage);
                } else if (realStatus == 2 && status == 1) {
                    ImageLoader2.getInstance().displayResource(R.drawable.iv_status_online, viewHolder.statusImage);
                } else {
                    ImageLoader2.getInstance().displayResource(FriendManager.getStatusIcon(status), viewHolder.statusImage);
                }

            }
        }

        // Checked last, so it overrides any icon chosen above. While the app is offline, every
        // member shows the offline icon, or the block icon if blocked.
        if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
            if (!isStranger) {
                ImageLoader2.getInstance().displayResource(R.drawable.iv_status_offline, viewHolder.statusImage);
            } else {
                ImageLoader2.getInstance().displayResource(R.drawable.iv_status_block, viewHolder.statusImage);
            }

        }

        return convertView;
    }

    /**
     * Treats null as empty and does not notify the list view, so a displayed adapter needs
     * notifyDataSetChanged after this call.
     */
    public void setMembers(List<TopicMember> mems) {
        members.clear();
        if (mems != null) {
            members.addAll(mems);
        }
    }

    static final class MemberViewHolder {
        ImageView headImage;
        TextView friendName;
        ImageView statusImage;
        View typeContainer;
        TextView signatureText;
        TextView typeText;
        ImageView deleteBox;
    }
}
