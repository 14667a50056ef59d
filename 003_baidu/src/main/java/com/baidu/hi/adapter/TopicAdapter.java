/*
 * Lists topics with an avatar, name, member count and notification-scheme icon, and keeps a
 * parallel list of SelectableContact entries, one per topic at the same position, that holds
 * checkbox state. getView binds each row and links the entry at that position to the row view now
 * showing it. Because of that link, updateSelectionAt and syncSelection can set a visible checkbox
 * directly without refreshing the whole list. The selectables list is built once in the
 * constructor from the topics list, so every lookup by position assumes the two lists still line
 * up. Tapping an avatar, when enabled, opens the topic's detail screen with its id.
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

import com.baidu.hi.R;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TopicAdapter extends BaseAdapter {

    /**
     * Drawn after the names of topics with a positive corpId; its bounds are set once in the
     * constructor because setCompoundDrawables draws a drawable only within bounds already set on
     * it.
     */
    private final Drawable flagDrawable;
    final Context context;
    private final LayoutInflater mInflater;
    private final List<Topic> topics;

    private List<SelectableContact> selectables;
    private boolean checkBoxVisible = false;

    private boolean avatarClickable = true;
    /**
     * Cached pixel limit for name width; 0 means it has not been computed yet.
     */
    private int maxNameWidth;

    public TopicAdapter(Context context, List<Topic> topics) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.topics = topics;
        // convertTopics also assigns the field itself, so this line stores the same list again.
        this.selectables = convertTopics(topics);

        flagDrawable = context.getResources().getDrawable(R.drawable.e_flag_icon);
        flagDrawable.setBounds(0, 0, flagDrawable.getIntrinsicWidth(), flagDrawable.getIntrinsicHeight());
    }

    private List<SelectableContact> convertTopics(List<Topic> topics) {
        selectables = new ArrayList<>();
        for (Topic topic : topics) {
            // Each entry is built from the topic's tid, the fixed value 6 and its head key, in the
            // same order as topics.
            selectables.add(new SelectableContact(topic.tid, 6, topic.head));
        }
        return selectables;
    }

    public void setAvatarClickable(boolean b){
        avatarClickable = b;
    }

    /**
     * 对于CheckBox在不同情况下的显示和隐藏
     */
    public void setCheckBoxVisible(boolean visible) {
        checkBoxVisible = visible;
    }

    /**
     * Copies target's selection into the entry at pos, then sets the checkbox of the row that
     * target itself is bound to through getView(); when target is bound to no row, only the stored
     * state changes.
     */
    public void updateSelectionAt(int pos, SelectableContact target) {
        selectables.get(pos).setSelected(target.isSelected());
        View view = target.getView();
        if (view != null) {
            TopicHolder holder = (TopicHolder) view.getTag();
            if (!target.isSelected()) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
            }
        }
    }

    /**
     * Matches by contact id rather than by position, so a SelectableContact from another list
     * works too; every entry with an equal id gets the new state, and the checkbox on its bound
     * row, if any, is set to match.
     */
    public void syncSelection(SelectableContact target) {
        for (SelectableContact selectable : selectables) {
            if (Objects.equals(selectable.getContactId(), target.getContactId())) {
                selectable.setSelected(target.isSelected());
                View view = selectable.getView();
                if (view != null) {
                    TopicHolder holder = (TopicHolder) view.getTag();
                    if (target.isSelected()) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            }
        }
    }

    public SelectableContact getSelectable(int position) {
        // An out-of-range position throws rather than returning null.
        return selectables == null?null: selectables.get(position);
    }

    @Override
    public int getCount() {
        if (topics == null) {
            return 0;
        }
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        if (topics == null) {
            return null;
        }
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicHolder holder;
        View contentView = convertView;
        // Inflating with parent and false gives the row its layout params without attaching it;
        // the holder caches the child lookups for recycling.
        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.topic_list_item, parent, false);
            holder = new TopicHolder();
            holder.checkBox = (CheckBox) contentView.findViewById(R.id.topic_check_box);
            holder.avatarView = (ImageView) contentView.findViewById(R.id.topic_head_image);
            holder.schemeIcon = (ImageView) contentView.findViewById(R.id.topic_scheme);
            holder.nameView = (TextView) contentView.findViewById(R.id.topic_display_name);
            holder.memberNumView = (TextView) contentView.findViewById(R.id.topic_member_num);
            contentView.setTag(holder);
        } else {
            holder = (TopicHolder) contentView.getTag();
        }

        // Checked state is taken from the entry at this position and set either way, since a
        // recycled row still carries the previous row's state.
        if (checkBoxVisible) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (selectables.get(position).isSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        Topic topic = topics.get(position);
        if (topic != null) {
            // Scheme 2 and 4 share one icon and 3 shows another; any other value hides the icon,
            // though an image is still assigned to it.
            switch (topic.scheme) {
                case 2:
                case 4:
                    holder.schemeIcon.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().showDefault(R.drawable.group_notify_msg_icon, holder.schemeIcon);
                    break;
                case 3:
                    holder.schemeIcon.setVisibility(View.VISIBLE);
                    ImageLoader2.getInstance().showDefault(R.drawable.shield, holder.schemeIcon);
                    break;
                default:
                    holder.schemeIcon.setVisibility(View.GONE);
                    ImageLoader2.getInstance().showDefault(R.drawable.group_rcv_msg_icon, holder.schemeIcon);
                    break;
            }
            // Computed on first bind as screen width minus 145 dp in pixels; for example, a 1080
            // px screen at density 3 gives 1080 − 435 = 645 px.
            if (maxNameWidth == 0) {
                maxNameWidth = ImageLoader2.getInstance().getScreenWidth()
                        - (int) (context.getResources().getDisplayMetrics().density * 145);
            }
            holder.nameView.setMaxWidth(maxNameWidth);
            holder.nameView.setText(topic.getDisplayName());
            if (topic.corpId > 0) {
                holder.nameView.setCompoundDrawables(null, null, flagDrawable, null);
            } else {
                holder.nameView.setCompoundDrawables(null, null, null, null);
            }
            holder.memberNumView.setText(context.getString(R.string.topic_member_num, topic.memberCount));
            ImageLoader2.getInstance().displayImageByKey(topic.head, R.drawable.ic_default_headicon_topic,
                    holder.avatarView, topic.tid, false, "TopicAdapter");
            contentView.setTag(R.id.tag_imageview_id, topic.tid);

            ImageLoader2.getInstance().displayAvatar(null,
                    R.drawable.default_headicon_group,
                    R.drawable.ic_default_headicon_topic,
                    holder.avatarView, topic.tid, false, "TopicAdapter");
            // The avatar's copy of the topic id is what the click listener reads.
            holder.avatarView.setTag(R.id.tag_imageview_id, topic.tid);
            if (avatarClickable) {
                // The listener reads the id from the view tag at click time instead of capturing
                // topic, so it follows whatever topic the recycled row shows when tapped.
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag must be a Long set by this method; ids of 0 or less open
                        // nothing.
                        long imId = (long) view.getTag(R.id.tag_imageview_id);
                        if (imId > 0) {
                            Intent intent = new Intent(context, TopicData.class);
                            intent.putExtra("im_id", imId);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            // The entry this recycled row showed before is unbound if it still points here, so
            // later selection updates for it do not reach a row that now shows another topic.
            if (holder.item != null && holder.item.getView() == contentView) {
                holder.item.setView(null);
            }
            holder.item = selectables.get(position);
            selectables.get(position).setView(contentView);
        }
        return contentView;
    }

    /**
     * Linear scan by contact id; returns the first match, or null when no entry has that id.
     */
    public SelectableContact findById(long id) {
        for (SelectableContact selectable : selectables) {
            if (selectable.getContactId() == id) {
                return selectable;
            }
        }
        return null;
    }

    /**
     * Holds one row's cached child views plus the entry it currently displays; item is kept so the
     * row can be unbound from that entry when it is recycled.
     */
    public static class TopicHolder {
        CheckBox checkBox;
        public ImageView avatarView;
        ImageView schemeIcon;
        TextView nameView;
        TextView memberNumView;
        SelectableContact item;
    }
}
