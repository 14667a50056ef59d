/*
 * A ListView adapter that shows an optional "follow" section and a "recent contacts" section, each
 * headed by a title row. createDataSource builds the single ListDataSource that supplies the rows.
 * Its queryList gathers the rows from FollowLogic and RecentContactLogic, setList copies them into
 * the shared data list, and notifyDataSetChanged tells changeListener and the ListView. That
 * source goes to ContactTaskLoader, a ListUpdateHelper. initTaskData, updateTaskData, setBusy and
 * stopTaskData forward immediate loads, delayed loads, the scrolling flag and timer cancellation
 * to the loader. Title rows carry id -101 and render as view type 1; all other rows render as type
 * 0.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.eapp.logic.EappConfigLogic;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.RecentContact;
import com.baidu.hi.list.ListDataSource;
import com.baidu.hi.logic.FollowLogic;
import com.baidu.hi.logic.RecentContactLogic;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.HeadImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.ListUpdateHelper;
import com.baidu.hi.utils.UIEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 名    称：联系人最近联系适配器
 * 功    能：联系人最近联系适配器
 */
public class ContactRecentAdapter extends BaseAdapter {

  /**
   * getCount, getItem and getView read this list, and only setList replaces its contents.
   */
  private final List<RecentContact> data = new ArrayList<RecentContact>();

  /**
   * Adds nothing to ListUpdateHelper; it only passes the source and the three periods through.
   */
  private static class ContactTaskLoader extends ListUpdateHelper<RecentContact> {
    ContactTaskLoader(ListDataSource<RecentContact> source, int nSpacePeriod, int nInterval, int nTaskPeriod) {
      super(source, nSpacePeriod, nInterval, nTaskPeriod);
    }
  }

  private final ContactTaskLoader taskLoader;
  private ListDataSource<RecentContact> dataSource;
  final Context context;


  public ContactRecentAdapter(Context mContext) {
    this.context = mContext;
    // The three periods go straight to ListUpdateHelper; the data source is created before the
    // loader and is built once.
    taskLoader = new ContactTaskLoader(createDataSource(), 500, 1500, 3500);
  }

  private ListDataSource<RecentContact> createDataSource() {

    // The instance is created lazily and only once, so repeated calls return the same source.
    if (dataSource == null) {
      dataSource = new ListDataSource<RecentContact>() {
        public List<RecentContact> queryList() {
          List<RecentContact> listData = new ArrayList<>();
          // isEmpty is called on the result directly, so getFollowPersons must not return null.
          final List<? extends Friend> followers = FollowLogic.getInstance().getFollowPersons();

          // The follow section appears only when there are followers and both config flags are
          // true.
          if (!followers.isEmpty()
              && EappConfigLogic.getInstance().isFollowEnabled()
              && EappConfigLogic.getInstance().isFollowVisible()) {
            final RecentContact recentContactFollowTitle = new RecentContact();
            // Id -101 makes getItemViewType treat this row as a title. Type 1 makes getView draw
            // the star beside it.
            recentContactFollowTitle.setId(-101);
            recentContactFollowTitle.setDisplayName(context.getString(R.string.follow_title));
            recentContactFollowTitle.setType(1);
            listData.add(recentContactFollowTitle);
            for (Friend mData: followers) {
              RecentContact follower = new RecentContact();
              // Followers get id -102, which renders them as ordinary item rows; only imid, name
              // and head url are copied.
              follower.setId(-102);
              follower.setImid(mData.getImid());
              follower.setDisplayName(mData.getDisplayName());
              follower.setHeadUrl(mData.getHeadUrl());
              listData.add(follower);
            }
          }

          final List<RecentContact> recent = RecentContactLogic.getInstance().getRecentContacts();

          //添加最近联系人标题
          if (recent != null && !recent.isEmpty()) {
            RecentContact recentContactTitle = new RecentContact();
            // No setType call here, so this title shows a star only if RecentContact's default
            // type is above zero.
            recentContactTitle.setId(-101);
            recentContactTitle.setDisplayName(context.getString(R.string.recent_contact_title));
            listData.add(recentContactTitle);
            listData.addAll(recent);
          }
          // Event 10500 carries the total row count, titles included; it is 7 in the example
          // above.
          UIEvent.getInstance().sendWithArg(10500, listData.size());
          LogUtil.i("ContactRecentAdapter",
              "ContactOpt::getListDataFromDB, " + "size=" + listData.size());
          return listData;
        }

        @Override
        public void setList(List<RecentContact> listData) {
          // This locks the anonymous data source, not the adapter, and the adapter's readers take
          // no lock.
          synchronized (this) {
            data.clear();
            data.addAll(listData);
            LogUtil.i("ContactRecentAdapter", "ContactOpt::setListDataToAdapter: " + data.size());
          }

        }

        @Override
        public boolean isListEmpty() {
          // This checks the rows already given to the adapter, not a fresh query.
          if (data.size() == 0) {
            LogUtil.i("ContactRecentAdapter", "ContactOpt::isListDataEmpty true");
            return true;
          }
          LogUtil.i("ContactRecentAdapter", "ContactOpt::isListDataEmpty false");
          return false;
        }

        @Override
        public void notifyDataSetChanged() {
          if (changeListener != null) {
            // The external listener is told first, with code 2 and the current row count, and then
            // the ListView is refreshed.
            changeListener.notifyAdapterDataSetChanged(2, data.size());
          }
          ContactRecentAdapter.this.notifyDataSetChanged();
          LogUtil.i("ContactRecentAdapter", "ContactOpt::notifyAdapterDataSetChanged");
        }
      };
    }
    return dataSource;
  }


  public void setBusy(boolean bBusy) {
    LogUtil.d("ContactRecentAdapter", "ContactOpt::setIsBusy: " + bBusy);
    if (taskLoader != null) {
      // While busy is true, the flag is passed to the loader as its scrolling state.
      taskLoader.setScrolling(bBusy);
    }
  }


  public void setChangeListener(AdapterDataListener listener) {
    changeListener = listener;
  }

  public void initTaskData() {
    LogUtil.d("ContactRecentAdapter", "ContactOpt::initTaskListData");
    if (taskLoader != null) {
      // Asks the loader for an immediate load; updateTaskData below asks for a delayed one
      // instead.
      taskLoader.requestImmediateLoad();
    }
  }

  public void updateTaskData() {
    LogUtil.d("ContactRecentAdapter", "ContactOpt::updateTaskListData");
    if (taskLoader != null) {
      taskLoader.requestDelayedLoad();
    }
  }

  public void stopTaskData() {
    if (taskLoader != null) {
      // Cancels the loader's timer, so no further scheduled load runs.
      taskLoader.cancelTimer();
    }
  }


  @Override
  public int getCount() {
    return data.size();
  }


  @Override
  public Object getItem(int position) {
    return data.get(position);
  }


  @Override
  public long getItemId(int position) {
    // The id is just the position, so ids do not stay fixed across reloads.
    return position;
  }


  @Override
  public int getViewTypeCount() {
    // This must stay in step with getItemViewType, which returns only 0 or 1.
    return 2;
  }


  @Override
  public int getItemViewType(int position) {
    RecentContact session = (RecentContact) getItem(position);
    // Only -101 marks a title; follower rows (-102) and recent contacts are items.
    if (session != null && session.getId() == -101) {
      return 1;
    } else {
      return 0;
    }
  }

  @SuppressLint("InflateParams")
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final RecentContact session = data.get(position);
    switch (getItemViewType(position)) {
      case 0:
        final ItemViewHolder itemHolder;
        final long imId;
        View view = convertView;
        // ListView recycles views by view type, so a non-null convertView here carries an
        // ItemViewHolder tag.
        if (convertView == null) {
          itemHolder = new ItemViewHolder();
          view = LayoutInflater.from(context).inflate(R.layout.contact_recent_item, null);
          itemHolder.headerView = (ImageView) view.findViewById(R.id.img_contact_header);
          itemHolder.nameView = (TextView) view.findViewById(R.id.txt_displayname);
          view.setTag(itemHolder);
        } else {
          itemHolder = (ItemViewHolder) convertView.getTag();
        }

        imId = session.getImid();
        Friend userInfo = session.getUserInfo();
        String showName = session.getDisplayName();
        String url = session.getHeadUrl();
        // A missing name or head url is filled in from the attached Friend.
        if (userInfo != null
            && (StringUtil.isNull(showName) || StringUtil.isNull(url))) {

          if (StringUtil.isNull(showName)) {
            showName = userInfo.getDisplayName();
          }
          if (StringUtil.isNull(url)) {
            url = userInfo.getHeadUrl();
          }
        }

        // A non-empty Friend display name then replaces the session's name. Session "A" with
        // Friend "B" shows "B"; with an empty Friend name, "A" stays.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getDisplayName())) {
          showName = userInfo.getDisplayName();
        }
        itemHolder.nameView.setText(showName);


        HeadImageLoader.getInstance().loadHeadImage(url, R.drawable.default_headicon_online,
            itemHolder.headerView, imId, true, "ContactRecentAdapter");

        // The listener is set again on every bind, so a reused view opens the imid of its current
        // row.
        itemHolder.headerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(context, FriendData.class);
            intent.putExtra("info_type", 1);
            intent.putExtra("im_id", imId);
            context.startActivity(intent);
          }
        });

        return view;

      case 1:
        final CategoryViewHolder categoryHodler;
        Drawable fallowMark = null;
        View newView = convertView;
        if (convertView == null) {
          categoryHodler = new CategoryViewHolder();
          newView = LayoutInflater.from(context).inflate(R.layout.view_contact_category, null);
          categoryHodler.titleView = (TextView) newView.findViewById(R.id.contact_title);
          newView.setTag(categoryHodler);
        } else {
          categoryHodler = (CategoryViewHolder) convertView.getTag();
        }
        categoryHodler.titleView.setText(session.getDisplayName());

        // Only rows with a type above zero get the star. Passing null below clears a star left on
        // a reused title view.
        if(session.getType() > 0){
          fallowMark = FollowLogic.getInstance().getStarDrawable(context);
        }

        categoryHodler.titleView.setCompoundDrawables(null, null, fallowMark, null);
        // The title view is returned through convertView after the switch, while item rows return
        // directly above.
        convertView = newView;
        break;
      default:
        break;
    }
    return convertView;
  }

  static class ItemViewHolder {
    ImageView headerView;
    TextView nameView;
  }

  static class CategoryViewHolder {
    TextView titleView;
  }

  /**
   * Set through setChangeListener and may be null; the data source checks for null before calling
   * it.
   */
  AdapterDataListener changeListener;

}
