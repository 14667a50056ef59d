/*
 * Shows a row of avatars for the chosen share targets, one per id, each looked up according to its
 * target type. The constructor flattens a map from type to id list into HeaderItem pairs.
 * bindHolder then picks the avatar source for each pair by type through loadHeadByType. The item
 * list does not change after construction.
 */
package com.baidu.hi.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.hi.R;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareMultiDialogAdapter extends RecyclerView.Adapter {

    /**
     * One avatar slot: the type key from the map and one id listed under it.
     */
    class HeaderItem {
        private final int type;
        private final long imid;

        HeaderItem(int type, long imid) {
            this.type = type;
            this.imid = imid;
        }

        long getImid() {
            return this.imid;
        }

        int getType() {
            return this.type;
        }
    }

    private final List<HeaderItem> headers = new ArrayList<>();

    public ShareMultiDialogAdapter(Map<Integer, List<Long>> shareMultiInfo) {
        // Order follows the map's key iteration, then each list's order; every key must map to a
        // non-null list, since the list is iterated directly.
        for (int type : shareMultiInfo.keySet()) {
            for (long id : shareMultiInfo.get(type)) {
                headers.add(new HeaderItem(type, id));
            }
        }
    }


    private static void loadHeadByType(int type, long imid, ImageView imageView) {
        // Type 2 loads a group avatar with its name, or empty strings with the group default when
        // the group is unknown. Type 7 uses the cached public account's head URL unless the
        // account is absent or the URL is the string "null". Type 6 uses the topic's head URL with
        // two fallback images. Any other type treats the id as a contact.
        switch (type) {
            case 2: {
                Group group = GroupManager.getInstance().getGroup(imid);
                if (group != null) {
                    ImageLoader2.getInstance()
                            .loadHeadWithName(group.getHeadUrl(), group.groupName, R.drawable.default_headicon_group, imageView, imid, true, "Group");
                } else {
                    ImageLoader2.getInstance()
                            .loadHeadWithName("", "", R.drawable.default_headicon_group, imageView, imid, true, "Group");
                }
            }
            break;

            case 7: {
                PublicAccount account = PublicAccountLogic.getInstance().getAccountFromCache(imid);
                if (account != null && !"null".equals(account.getHeadUrl())) {
                    ImageLoader.getInstance().loadImage(account.getHeadUrl(), imageView);
                } else {
                    imageView.setImageResource(R.drawable.default_headicon_public);
                }
            }
            break;

            case 6: {
                Topic topic = TopicManager.getInstance().getTopic(imid);
                ImageLoader2.getInstance()
                        .loadHeadWithFallback(topic.getHeadUrl(), R.drawable.default_headicon_group,
                                R.drawable.ic_default_headicon_topic, imageView, imid, false, "Topic");
            }
            break;

            default: {
                ImageLoader2.getInstance()
                        .loadHead(resolveNickname(imid), R.drawable.default_headicon_online, imageView, imid, true, "chat_head");
            }
            break;
        }
    }

    /**
     * Returns an avatar URL, not a name: the signed-in user's avatar for their own id, else the
     * friend's. When the cached friend has no avatar, the friend is loaded again through
     * loadFriend and that avatar is used; an unknown friend yields null.
     */
    private static String resolveNickname(long imid) {
        String nickname = null;
        if (imid == AccountManager.getInstance().getCurrentImid()) {
            nickname = AccountManager.getInstance().getCurrentUser().avatar;
        } else {
            Friend friend = FriendManager.getInstance().getFriend(imid);
            if (friend != null && friend.avatar == null) {
                friend = FriendManager.getInstance().loadFriend(imid);
                if (friend != null) {
                    nickname = friend.avatar;
                }
            } else if (friend != null) {
                nickname = friend.avatar;
            }
        }
        return nickname;
    }

    public void bindHolder(@NonNull HeaderViewHolder holder, int position) {
        loadHeadByType(headers.get(position).getType(), headers.get(position).getImid(), holder.headView);
    }

    @NonNull
    public HeaderViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so root layout params from the XML are not applied.
        final View view = View.inflate(parent.getContext(), R.layout.share_multi_dialog_header_item, null);
        return new HeaderViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return this.headers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((HeaderViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        final ImageView headView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.headView = (ImageView) itemView.findViewById(R.id.dialog_data_head_img);
        }
    }
}
