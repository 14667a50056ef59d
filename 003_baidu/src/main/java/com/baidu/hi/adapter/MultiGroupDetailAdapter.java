/*
 * Lists group members in a RecyclerView, one row with a display name and an avatar per member, and
 * offers a static sort for member lists. The list comes from the constructor or from setItems,
 * which also refreshes the view. The overridden RecyclerView callbacks delegate to createHolder to
 * build rows and to bindHolder to fill them.
 */
package com.baidu.hi.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.GroupMember;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.kx.util.UtilPinyin;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiGroupDetailAdapter extends RecyclerView.Adapter {

    private List<GroupMember> items;

    public MultiGroupDetailAdapter(List<GroupMember> items) {
        this.items = items;
    }

    /**
     * The avatar URL comes from the member's friend record; when the member is the signed-in
     * account, that account's avatar is used instead.
     */
    private void loadMemberHead(final ImageView imageView, final GroupMember member) {
        if (imageView != null && member != null) {
            final long imid = member.friendId;
            String url = (member.friends != null) ? member.friends.getHeadUrl() : null;
            if (AccountManager.getInstance().getCurrentImid() == imid) {
                url = AccountManager.getInstance().getCurrentUser().avatar;
            }
            ImageLoader2.getInstance()
                    .loadHead(url, R.drawable.default_headicon_online, imageView, imid, true, "ShareMultiGroupDetailAdapter");
        }
    }

    /**
     * Sorts in place by three keys. First is identityType, with the negation reversing
     * MiscUtils.compare's order. Next, only when both members have friend records, status below 4
     * comes before status 4 or above. Last is the pinyin of the display name. For example, two
     * members with equal identityType and statuses 2 and 5 are ordered status 2 first, whatever
     * their names.
     */
    public static void sortMembers(List<GroupMember> members) {
        try {
            Collections.sort(members, new Comparator() {
                @Override
                public int compare(Object object1, Object object2) {
                    return compareMembers((GroupMember)object1, (GroupMember)object2);
                }
                public int compareMembers(GroupMember object1, GroupMember object2) {
                    int authorityResult = MiscUtils.compare(object1.identityType, object2.identityType);
                    if (authorityResult != 0) {
                        return -authorityResult; // 权限高的排前面
                    }
                    if (object1.friends != null && object2.friends != null) {
                        if (object1.friends.status < 4
                                && object2.friends.status >= 4) {
                            // 状态值小于4的成员排前面
                            return -1;
                        }
                        if (object1.friends.status >= 4
                                && object2.friends.status < 4) {
                            // 状态值小于4的成员排前面
                            return 1;
                        }
                    }
                    String pinyin1 = UtilPinyin.getPinyin(object1.getDisplayName());
                    String pinyin2 = UtilPinyin.getPinyin(object2.getDisplayName());
                    return pinyin1.compareTo(pinyin2);
                }
            });
        } catch (Exception e) {
            // Any exception from the sort is logged here and not rethrown to the caller.
            LogUtil.e("ShareMultiGroupDetailAdapter", "groupMemberSort Exception", e);
        }
    }

    public void bindHolder(@NonNull MemberViewHolder holder, int position) {
        GroupMember member = items.get(position);
        // Rows whose member is null or has a non-positive groupId or friendId are not filled.
        if (member != null && member.groupId > 0 && member.friendId > 0) {
            holder.nicknameView.setText(member.getDisplayName());
            loadMemberHead(holder.headView, member);
        }
    }

    @NonNull
    public MemberViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params from the XML root are not applied.
        final View view = View.inflate(parent.getContext(), R.layout.share_multi_dialog_group_header_item, null);
        return new MemberViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MemberViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        final TextView nicknameView;
        final ImageView headView;

        MemberViewHolder(View itemView) {
            super(itemView);
            this.nicknameView = (TextView) itemView.findViewById(R.id.dialog_data_nickname);
            this.headView = (ImageView) itemView.findViewById(R.id.dialog_data_head_img);
        }
    }

    public void setItems(List<GroupMember> members) {
        // Replacing the list and notifying happen together under this adapter's lock.
        synchronized (this) {
            this.items = members;
            notifyDataSetChanged();
        }
    }
}
