/*
 * Feeds a list view with topic rows and keeps them current through a ListUpdateHelper pager. The
 * pager drives the ListDataSource built here: it queries TopicManager, stores the result in topics
 * through setList, and triggers the adapter's notifyDataSetChanged. The constructor requests an
 * immediate load. refreshTopics asks for a delayed load, setFrozen passes a scrolling flag to the
 * pager, and release cancels its timer. getView binds each row from a cached holder, and tapping a
 * row's head image opens TopicData for that topic.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.list.ListDataSource;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.ListUpdateHelper;

import java.util.List;

public class TopicAdapter2 extends BaseAdapter {
    /**
     * Adds no behaviour of its own and only forwards the three step values to ListUpdateHelper.
     */
    private static class TopicPager extends ListUpdateHelper<Topic> {
        TopicPager(ListDataSource<Topic> dataSource, int heavyReloadStep,
                      int normalReloadStep, int incrementLoadStep) {
            super(dataSource, heavyReloadStep, normalReloadStep, incrementLoadStep);
        }
    }

    final Context context;
    private final LayoutInflater mInflater;
    private final TopicPager pager;
    private ListDataSource<Topic> dataSource;
    /**
     * Written only by the data source's setList, and read by getCount, getItem, getView and
     * isListEmpty. It stays null until the first load, so those methods treat null as an empty
     * list.
     */
    List<Topic> topics;
    /**
     * Holds 0 until the first getView computes it, and then stays fixed for the adapter's
     * lifetime.
     */
    private int maxTitleWidth;
    /**
     * Shown to the right of a topic's name when the topic's corpId is positive.
     */
    private final Drawable flagDrawable;

    public TopicAdapter2(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Intervals are passed as 500, 1500 and 3500 ms in the min, scrolling-min and max order
        // the ListUpdateHelper constructor takes; the loader starts at the end of this constructor,
        // so fields it touches must already be set.
        pager = new TopicPager(createDataSource(), 500, 1500, 3500);
        flagDrawable = context.getResources().getDrawable(R.drawable.e_flag_icon);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set once
        // here to its intrinsic size; without them the flag would have zero size.
        flagDrawable.setBounds(0,0,flagDrawable.getIntrinsicWidth(), flagDrawable.getIntrinsicHeight());
        loadInitialPage();
    }

    /**
     * Builds the source only once and returns the same instance on later calls. Its isListEmpty
     * and setList read and write this adapter's topics field directly.
     */
    private ListDataSource<Topic> createDataSource() {
        if(dataSource==null) {
            dataSource=new ListDataSource<Topic>() {

                @Override
                public List<Topic> queryList() {
                    return TopicManager.getInstance().getTopicList();
                }

                @Override
                public boolean isListEmpty() {
                    // Reports empty for both a null list and a list of size 0.
                    return topics==null||topics.size()==0?true:false;
                }

                @Override
                public void notifyDataSetChanged() {
                    // Loaded data reaches the list view only through this call; setList alone
                    // changes the backing list without a redraw.
                    TopicAdapter2.this.notifyDataSetChanged();
                }

                @Override
                public void setList(List<Topic> data) {
                    topics=data;
                }
            };
        }
        return dataSource;
    }

    /**
     * The pager is assigned before this runs, so the null check always passes when it is called
     * from the constructor.
     */
    private void loadInitialPage() {
        if (pager != null) {
            pager.requestImmediateLoad();
        }
    }

    /**
     * A true value tells the pager the list is scrolling, which is the pager's own flag for
     * holding back updates.
     */
    public void setFrozen(final boolean frozen) {
        if (pager != null) {
            pager.setScrolling(frozen);
        }
    }

    /**
     * Stops the pager's timer so no further loads fire for this adapter.
     */
    public void release() {
        if (pager != null) {
            pager.cancelTimer();
        }
    }

    @Override
    public int getCount() {
        return topics==null?0:topics.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null; otherwise the position goes straight to List.get.
        return topics==null?null:topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored in a recycled row's tag, so the findViewById lookups run only when
     * a row is first inflated.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TopicViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.topic_list_item,viewGroup,false);
            holder = new TopicViewHolder();
            holder.headImage = (ImageView) view.findViewById(R.id.topic_head_image);
            holder.schemeIcon = (ImageView) view.findViewById(R.id.topic_scheme);
            holder.displayNameView = (TextView) view.findViewById(R.id.topic_display_name);
            holder.memberNumView = (TextView) view.findViewById(R.id.topic_member_num);
            view.setTag(holder);
        } else {
            holder = (TopicViewHolder) view.getTag();
        }
        Topic topic = topics.get(position);
        // A missing holder or topic returns the row unchanged, so it keeps whatever it showed
        // before.
        if (holder == null || topic == null) {
            return view;
        }

        // Schemes 3, 2 and 4 show an icon. Any other value hides the icon view but still assigns
        // it a resource.
        switch (topic.scheme) {
            case 3:
                holder.schemeIcon.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayResource(R.drawable.shield, holder.schemeIcon);
                break;

            case 2:
            case 4:
                holder.schemeIcon.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().displayResource(R.drawable.group_notify_msg_icon, holder.schemeIcon);
                break;
            default:
                holder.schemeIcon.setVisibility(View.GONE);
                ImageLoader2.getInstance().displayResource(R.drawable.group_rcv_msg_icon, holder.schemeIcon);
                break;

        }

        // Example: a 1080 px screen at density 3.0 gives 1080 - (int)(3.0 * 129) = 1080 - 387 =
        // 693 px for the name.
        if (maxTitleWidth == 0) {
            maxTitleWidth = ImageLoader2.getInstance().getScreenWidth() - (int) (ImageLoader2.getInstance().getScreenDensity() * 129);
        }

        holder.displayNameView.setMaxWidth(maxTitleWidth);
        holder.displayNameView.setText(topic.getDisplayName());
        // The else branch clears the flag so a recycled row from a corp topic does not keep it.
        if(topic.corpId>0){
            holder.displayNameView.setCompoundDrawables(null,null,flagDrawable,null);
        }else{
            holder.displayNameView.setCompoundDrawables(null,null,null,null);
        }
        holder.memberNumView.setText(context.getString(R.string.topic_member_num, topic.memberCount));

        // Both the row and its head image carry the topic id under the same tag key.
        view.setTag(R.id.tag_imageview_id, topic.tid);
        ImageLoader2.getInstance().loadTopicHead(null,
                R.drawable.default_headicon_group,
                R.drawable.ic_default_headicon_topic,
                holder.headImage, topic.tid, false, "TopicAdapter");
        holder.headImage.setTag(R.id.tag_imageview_id, topic.tid);
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read from the tag at click time, so the handler uses the topic
                // currently bound to this recycled view.
                long id = (long)view.getTag(R.id.tag_imageview_id);
                // Ids of 0 or below open nothing; a positive id is passed to TopicData as the
                // "im_id" extra.
                if(id>0) {
                    Intent intent = new Intent(context, TopicData.class);
                    intent.putExtra("im_id", id);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Unlike the constructor's immediate request, this leaves the timing of the reload to the
     * pager.
     */
    public void refreshTopics() {
        if (pager != null) {
            pager.requestDelayedLoad();
        }
    }

    /**
     * Caches the four child views of topic_list_item; it is stored in the row's tag.
     */
    static class TopicViewHolder {
        ImageView headImage;
        ImageView schemeIcon;
        TextView displayNameView;
        TextView memberNumView;
    }
}
