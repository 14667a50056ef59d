/*
 * Turns a map of chat type to selected ids into a flat list of (type, id) keys and shows each as
 * an avatar and name row in a RecyclerView. The constructor flattens the map once, so later
 * changes to the map do not reach the adapter. onCreateViewHolder and onBindViewHolder only
 * delegate to createHolder and bindHolder. bindHolder gets the name and avatar through
 * ShareMultiHelper and adds group and topic details from GroupManager and TopicManager. It then
 * wires a click handler that reports the row's type, id and current position to the registered
 * listener.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.ShareMultiHelper;
import com.baidu.hi.utils.StringUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareHeaderAdapter extends RecyclerView.Adapter {

    /**
     * Receives the clicked row's view, its chat type and id, and the layout position the row had
     * when it was clicked.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int type, long id, int position);
    }

    /**
     * Holds the keys in the order the constructor built them; an index in this list is the adapter
     * position.
     */
    private final List<ItemKey> items = new ArrayList<>();
    private final Context context;
    /**
     * Read only during binding, so setClickListener must be called before rows are bound or those
     * rows get no click handler.
     */
    ItemClickListener listener;

    class ItemKey {
        private final int type;
        private final long imid;

        ItemKey(int type, long imid) {
            this.type = type;
            this.imid = imid;
        }

        long getImid() {
            return imid;
        }

        int getType() {
            return type;
        }
    }

    public void setClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Flattens key by key, then list by list: {2:[10,11], 6:[20]} gives (2,10), (2,11), (6,20),
     * with key order set by the map's iteration order. Each key must map to a non-null list.
     */
    public ShareHeaderAdapter(Context context, Map<Integer, List<Long>> selected) {
        this.context = context;
        for (int type : selected.keySet()) {
            for (long id : selected.get(type)) {
                items.add(new ItemKey(type, id));
            }
        }
    }

    public void bindHolder(@NonNull final HeaderItemHolder holder, int position) {
        final int chatType = items.get(position).getType();
        final long chatId = items.get(position).getImid();
        ShareMultiHelper.loadHeadIcon(chatType, chatId, holder.avatarView);
        // The drawable is fetched and sized on every bind; setBounds is required because
        // setCompoundDrawables draws with the bounds it is given.
        Drawable flagIcon = context.getResources().getDrawable(R.drawable.icon_qiye);
        flagIcon.setBounds(0, 0, flagIcon.getIntrinsicWidth(), flagIcon.getIntrinsicHeight());
        String name = ShareMultiHelper.getChatName(chatType, chatId);
        // A null name becomes empty, so the appends below never produce the text "null".
        name = name == null ? "" : name;
        switch (chatType) {
            case 2: // group
                Group g = GroupManager.getInstance().getGroup(chatId);
                name += " ";
                if (g != null) {
                    if (g.corpId > 0) {
                        holder.nameView.setCompoundDrawables(null, null, flagIcon, null);
                    } else {
                        holder.nameView.setCompoundDrawables(null, null, null, null);
                    }
                }
                break;
            case 6: // topic
                Topic topic = TopicManager.getInstance().findTopic(chatId);
                if (topic != null) {
                    StringBuilder nameBuilder = new StringBuilder();
                    // Names longer than 9 characters keep their first 9 plus the ellipsis string:
                    // a 12-character name shows 9 characters and then the ellipsis. The
                    // member-count text is appended after either form.
                    if (StringUtil2.isNotNull(name) && name.length() > 9) {
                        nameBuilder.append(name, 0, 9).append(context.getResources().getString(R.string.topic_sys_message_ellipsis));
                    } else {
                        nameBuilder.append(name);
                    }
                    nameBuilder.append(context.getResources().getString(R.string.topic_member_num, topic.memberCount));
                    name = nameBuilder.toString();
                    if (topic.corpId > 0) {
                        holder.nameView.setCompoundDrawables(null, null, flagIcon, null);
                    } else {
                        holder.nameView.setCompoundDrawables(null, null, null, null);
                    }
                }
                break;
            default:
                name += " ";
                break;
        }
        holder.nameView.setText(name);
        final View itemView = holder.itemView;
        if (listener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows moves made since binding; type and id are captured when the row is
                    // bound.
                    final int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, chatType, chatId, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    public HeaderItemHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the inflater applies no layout params from the parent.
        View view = View.inflate(parent.getContext(), R.layout.share_multi_dialog_headers_detail_item, null);
        return new HeaderItemHolder(view);
    }

    public class HeaderItemHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView avatarView;

        HeaderItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.dialog_data_nickname);
            avatarView = (ImageView) itemView.findViewById(R.id.dialog_data_head_img);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns HeaderItemHolder instances.
        bindHolder((HeaderItemHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
