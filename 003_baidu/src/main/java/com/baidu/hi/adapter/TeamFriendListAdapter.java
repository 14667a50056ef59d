/*
 * Drives an expandable friend list with a pinned header, loading its groups from a ListDataSource:
 * queryList builds TeamDetail groups, starting with an optional follow group and then adding
 * ContactDataLogic's groups, and setList stores them. Loads are never started directly; initData,
 * refreshData and flushData ask the ListDataThrottle, which calls the data source. Rows read
 * friends from groupDataList but read selection ticks from the SelectableContact wrappers in
 * childrenMap, and the two line up by index. In select mode rows show checkboxes, and
 * updateSelection ticks a contact in every group it appears in through the row view each wrapper
 * holds.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.Finishable;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.TeamDetail;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.entity.SelectableContact;
import com.baidu.hi.list.ListDataSource;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.ui.AdapterDataListener;
import com.baidu.hi.utils.ListUpdateHelper;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.widget.PinnedExpandableListView.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Expandable list of friend groups: each group header is a TeamInfo and its children are the
 * friends in the matching TeamDetail. groupList, groupDataList and childrenMap are indexed by the
 * same group position and are replaced together in setData.
 */
public class TeamFriendListAdapter extends BaseExpandableListAdapter implements PinnedHeaderAdapter {
    private static final String TAG = "TeamAndFriendListAdapter";
    final Context mContext;
    private final LayoutInflater mInflater;
    List<TeamInfo> groupList = new ArrayList<TeamInfo>();
    List<TeamDetail> groupDataList = new ArrayList<TeamDetail>();
    /**
     * Group position to SelectableContact wrappers, rebuilt by buildChildMap. It is null until the
     * first setList, so child and selection methods need data to have loaded first.
     */
    Map<Integer, List<SelectableContact>> childrenMap;
    private Drawable expandedIndicator;
    private Drawable normalIndicator;
    private Drawable blockIcon;
    private Drawable onlineIcon;
    private Drawable phoneIcon;
    private Drawable offlineIcon;
    /**
     * Read when loadAvatar binds a row: an avatar click listener is attached only while this is
     * true.
     */
    private boolean clickEnabled = true;
    private ListDataSource<TeamDetail> contactOpt;
    Finishable activity;
    /**
     * Read when rows are bound and again when an avatar is clicked, so a change affects listeners
     * that already exist, without a rebind.
     */
    boolean selectMode = false;
    /**
     * Keyed by FriendKey, which does not override equals or hashCode, so entries are found by
     * scanning the keys, as getSelectionsForId does.
     */
    private Map<FriendKey, SelectableContact> selectedMap;
    /**
     * Created once in the constructor around the data source; every load request goes through it.
     */
    private final ListDataThrottle throttle;
    /**
     * Batches reloads through ListUpdateHelper so that frequent refresh calls do not each query the
     * data source.
     */
    private static class ListDataThrottle extends ListUpdateHelper<TeamDetail> {
        ListDataThrottle(ListDataSource<TeamDetail> contactOpt, int initDelay, int updateDelay, int flushDelay) {
            super(contactOpt, initDelay, updateDelay, flushDelay);
        }
    }

    AdapterDataListener dataChangeListener;

    /**
     * Null when the one-argument constructor is used; queryList then keeps every follow contact.
     */
    final SelectParameters selectParameters;

    static final class FriendViewHolder {
        CheckBox checkBox;
        ImageView headView;
        TextView friendName;
        ImageView statusView;
        TextView signatureView;
        /**
         * The contact this row was last bound to, so bindChildView can unlink it when the row is
         * recycled for another contact.
         */
        SelectableContact item;
    }

    static final class TeamViewHolder {
        ImageView indicatorView;
        TextView teamNameView;
        TextView onlineTotalView;
    }

    public TeamFriendListAdapter(Context mContext) {
        this(mContext, null);
    }

    public TeamFriendListAdapter(Context mContext, SelectParameters parms) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.selectParameters = parms;
        // createContactOpt runs while contactOpt is still null, so the data source exists before
        // the throttle that wraps it; the three numbers are passed as initDelay, updateDelay and
        // flushDelay.
        throttle = new ListDataThrottle(createContactOpt(), 500, 1500, 3500);
        initDrawables(mContext);
    }

    private void initDrawables(Context mContext) {
        this.expandedIndicator = mContext.getResources().getDrawable(R.drawable.list_indicator_expanded);
        this.normalIndicator = mContext.getResources().getDrawable(R.drawable.list_indicator_normal);
        this.blockIcon = mContext.getResources().getDrawable(R.drawable.iv_status_block);
        this.onlineIcon = mContext.getResources().getDrawable(R.drawable.iv_status_online);
        this.phoneIcon = mContext.getResources().getDrawable(R.drawable.iv_status_phone);
        this.offlineIcon = mContext.getResources().getDrawable(R.drawable.iv_status_offline);
    }

    /**
     * Gives the SelectableContact the row view it is shown in, so updateSelection can tick its
     * checkbox without a rebind. Recycled views move between contacts, so the contact that last
     * had this row lets it go.
     */
    private void bindChildView(int groupPosition, int childPosition, View childView) {
        FriendViewHolder holder = (FriendViewHolder) childView.getTag();
        // Unlink the old contact only if it still points at this row, because another row may
        // already have taken it.
        if (holder.item != null && holder.item.getView() == childView) {
            holder.item.setView(null);
        }
        // childrenMap positions match groupDataList, which getChildData reads, because setList
        // builds both from the same list.
        List<SelectableContact> childList = childrenMap.get(groupPosition);
        holder.item = childList.get(childPosition);
        childList.get(childPosition).setView(childView);
    }

    private void loadAvatar(ImageView imageView, final long imId, String url, int friendStatus) {
        imageView.setTag(R.id.tag_second, friendStatus);
        imageView.setTag(R.id.tag_imageview_id, imId);
        // Statuses 4, 5 and 6 always dim the avatar to alpha 65 of 255. Other statuses are dimmed
        // only while the app is offline. Example: status 1 while online gives 255.
        if ((friendStatus == 5) || (friendStatus == 6)
                || (friendStatus == 4)) {
            imageView.setAlpha(65);
        } else {
            if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
                imageView.setAlpha(65);
            } else {
                imageView.setAlpha(255);
            }

        }
        ImageLoader2.getInstance().loadImage(url, FriendManager.getDefaultAvatar(mContext), imageView, imId, true,
                TAG);
        // With clicks disabled, no listener is set during this bind.
        if (clickEnabled) {
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // selectMode is read when the click happens, so an existing listener
                            // stops opening the profile as soon as select mode is turned on.
                            if (selectMode) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setClass(mContext, FriendData.class);
                            intent.putExtra("info_type", 1);
                            intent.putExtra("im_id", imId);
                            mContext.startActivity(intent);
                        }
                    });
        }
    }

    private ListDataSource<TeamDetail> createContactOpt() {
        // Built on first call and reused after that; the constructor makes the first call.
        if (contactOpt == null) {
            contactOpt = new ListDataSource<TeamDetail>() {

                @Override
                public List<TeamDetail> queryList() {
                    LogUtil.i(TAG, "ContactOpt::getListDataFromDB");
                    // This local list shadows the adapter's groupList field; the field changes
                    // only in setList.
                    List<TeamDetail> groupList = new ArrayList<>();
                    // The follow group is added only when FollowManager has followed entries, and
                    // it then always sits at position 0.
                    if (!FollowManager.getInstance().getFollowList().isEmpty()) {
                        TeamDetail followGroup = new TeamDetail();
                        // Members come from getFriendList; getFollowList only decides whether the
                        // group exists.
                        List<Contact> allFollowList = FollowManager.getInstance().getFriendList();
                        // In multi-select mode, contacts whose isSelectable is false are dropped
                        // before counting, so the header counts only contacts that can be picked.
                        if (selectParameters != null && selectParameters.isMultiSelect()) {
                            List<Contact> tempList = new ArrayList<>();
                            for (int i = 0; i < allFollowList.size(); i++) {
                                Contact friend = allFollowList.get(i);
                                if (friend.isSelectable()) {
                                    tempList.add(friend);
                                }
                            }
                            followGroup.members = tempList;
                        } else {
                            followGroup.members = allFollowList;
                        }
                        int onlineCount = 0;
                        // Null members are skipped. Example: three members with two online give
                        // onlineCount 2 and totalCount 3.
                        for (Friend f : followGroup.members) {
                            if (f != null && f.isOnline()) {
                                ++onlineCount;
                            }
                        }
                        TeamInfo groupInfo = new TeamInfo();
                        // pseudo team id of the follow group
                        groupInfo.teamId = -1010L;
                        groupInfo.teamName = mContext.getString(R.string.follow_title);
                        groupInfo.displayName = groupInfo.teamName;
                        groupInfo.onlineCount = onlineCount;
                        groupInfo.totalCount = followGroup.members.size();

                        followGroup.team = groupInfo;
                        // getGroupView reads header counts from these ContactDataLogic maps, not from
                        // GroupInfo, so they must be written here.
                        ContactDataLogic.getInstance().onlineCountByGroup.put(groupInfo.teamId, groupInfo.onlineCount);
                        ContactDataLogic.getInstance().totalCountByGroup.put(groupInfo.teamId, groupInfo.totalCount);
                        groupList.add(followGroup);
                    }
                    // ContactDataLogic's groups come after the follow group and are built with the
                    // same selectParameters.
                    groupList.addAll(ContactDataLogic.getInstance().buildContactGroups(selectParameters));
                    return groupList;
                }

                @Override
                public boolean isListEmpty() {
                    // Checks the adapter's fields rather than the last query, so it reports empty
                    // until a setList with at least one group has run.
                    if (groupList == null || groupList.size() == 0 ||
                            groupDataList == null || groupDataList.size() == 0) {
                        LogUtil.i(TAG, "ContactOpt::isListDataEmpty true");
                        return true;
                    } else {
                        LogUtil.i(TAG, "ContactOpt::isListDataEmpty false");
                        return false;
                    }
                }

                @Override
                public void notifyDataSetChanged() {
                    if (dataChangeListener != null) {
                        // The listener is given 1 and the current number of groups before the
                        // adapter redraws.
                        dataChangeListener.notifyAdapterDataSetChanged(1, groupList.size());
                    }
                    TeamFriendListAdapter.this.notifyDataSetChanged();
                    LogUtil.i(TAG, "ContactOpt::notifyAdapterDataSetChanged");
                }

                @Override
                public void setList(List<TeamDetail> data) {
                    // All three collections are swapped together so the group positions stay in
                    // step with each other.
                    synchronized (this) {
                        List<TeamInfo> newGroupInfoList = new ArrayList<>();
                        // Each TeamDetail's team becomes the group header at the same position, so
                        // data must not be null.
                        for (TeamDetail friendGroup : data) {
                            newGroupInfoList.add(friendGroup.team);
                        }
                        groupList = newGroupInfoList;
                        groupDataList = data;
                        // buildChildMap also replaces selectedMap, so the old SelectableContact
                        // objects and their selection flags are dropped.
                        childrenMap = buildChildMap(data);

                        LogUtil.i(TAG, "ContactOpt::setListDataToAdapter");
                    }
                }
            };
        }
        return contactOpt;
    }

    private boolean isChildSelected(int groupPosition, int childPosition) {
        // The tick comes from the wrapper in childrenMap, not from the Friend that getChildData
        // returns.
        List<SelectableContact> children = childrenMap.get(groupPosition);
        return children.get(childPosition).isSelected();
    }

    Map<Integer, List<SelectableContact>> buildChildMap(List<TeamDetail> friendGroups) {
        Map<Integer, List<SelectableContact>> toBuild = new HashMap<>();
        // selectedMap is rebuilt from scratch on every call, as a side effect of building the
        // returned map.
        selectedMap = new HashMap<>();
        for (int groupPos = 0; groupPos < friendGroups.size(); groupPos++) {
            List<SelectableContact> list = new ArrayList<>();
            TeamDetail gData = friendGroups.get(groupPos);
            List<Contact> data = gData.members;
            for (Iterator<Contact> iterator = data.iterator(); iterator.hasNext(); ) {
                // Each member is cast to Friend, so every member Contact must be a Friend.
                Friend child = (Friend) iterator.next();
                // One wrapper is made per membership: a friend in two groups gets two
                // SelectableContact objects, each keyed with its own team id.
                SelectableContact uc = new SelectableContact(child.getImid(), 1, child.avatar);
                list.add(uc);
                selectedMap.put(new FriendKey(child.getImid(), gData.team.teamId), uc);
            }
            // Keys run from 0 to size-1, which the index loop in updateSelection relies on.
            toBuild.put(groupPos, list);
        }
        return toBuild;
    }

    public void setBusy(boolean isBusy) {
        LogUtil.d(TAG, "ContactOpt::setIsBusy: " + isBusy);
        if (throttle != null) {
            // The busy flag is passed to the throttle as its scrolling state.
            throttle.setScrolling(isBusy);
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }


    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isEditStatus() {
        return selectMode;
    }

    public void removeEditStatus() {
        setSelectMode(false);
    }

    /**
     * True when every friend of the group is selected.
     */
    public boolean checkSelectAllForeachGroup(int groupPosition) {
        // An empty group has no unselected contact, so it counts as all selected.
        for (SelectableContact contact : childrenMap.get(groupPosition)) {
            if (!contact.isSelected()) {
                return false;
            }
        }
        return true;
    }

    public int getPinnedHeaderState(boolean isLastChild, int groupPosition, int childPosition) {
        // Returns 2 when childPosition equals the child count, 0 for position -1 when isLastChild
        // is false, and 1 otherwise. Example: a group with 5 children and childPosition 5 gives 2.
        if (childPosition == getChildrenCount(groupPosition)) {
            return 2;
        }
        if (childPosition == -1 && !isLastChild) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setActivity(Finishable activity) {
        this.activity = activity;
    }

    public void setDataChangeListener(AdapterDataListener listener) {
        this.dataChangeListener = listener;
    }

    public void configurePinnedHeader(boolean isExpand, View view, int groupPosition, int poiType, int textSize) {
        // Draws the pinned header through getGroupView with a null parent; poiType and textSize
        // are not used.
        getGroupView(groupPosition, isExpand, view, null);
    }

    public TeamInfo getGroupData(int groupNameResourceId) {
        // Negative positions give null; positions past the end are not checked and are passed
        // straight to List.get.
        if (groupNameResourceId >= 0) {
            return groupList.get(groupNameResourceId);
        } else {
            return null;
        }
    }

    /**
     * Matches on key across every group, so a friend shown in several teams is ticked in all of
     * them. The loop relies on the childrenMap keys running from 0 to size-1. Each match updates
     * its own row view.
     */
    public void updateSelection(SelectableContact uc) {
        for (int i = 0; i < childrenMap.size(); i++) {
            List<SelectableContact> data = childrenMap.get(i);
            for (SelectableContact dc : data) {
                // Objects.equals also treats two null keys as a match.
                if (Objects.equals(uc.getKey(), dc.getKey())) {
                    dc.setSelected(uc.isSelected());
                    View view = dc.getView();
                    if (view != null) {
                        FriendViewHolder viewHolder = (FriendViewHolder) view.getTag();
                        if (uc.isSelected()) {
                            viewHolder.checkBox.setChecked(true);
                        } else {
                            viewHolder.checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    public Friend getChildData(int groupResourceId, int childPosition) {
        if (groupResourceId >= 0) {
            // Children come from groupDataList members, the same lists buildChildMap wrapped, so
            // one child position indexes both.
            TeamDetail friendGroup = groupDataList.get(groupResourceId);
            if (friendGroup != null && friendGroup.members != null) {
                return friendGroup.members.get(childPosition);
            }
        }
        return null;
    }

    /**
     * initData asks the throttle for an immediate load, refreshData for a delayed one, and
     * flushData calls its refreshListView; each does nothing if the throttle is null.
     */
    public void initData() {
        LogUtil.d(TAG, "ContactOpt::initTaskListData");
        if (throttle != null) {
            throttle.requestImmediateLoad();
        }
    }

    public void refreshData() {
        LogUtil.d(TAG, "ContactOpt::updateTaskListData");
        if (throttle != null) {
            throttle.requestDelayedLoad();
        }
    }

    public void flushData() {
        if (throttle != null) {
            throttle.refreshListView();
        }
    }

    public Object getChild(int groupResourceId, int childPosition) {
        return getChildData(groupResourceId, childPosition);
    }

    public long getChildId(int groupResourceId, int childPosition) {
        // Ids are positions, which fits hasStableIds returning false.
        return childPosition;
    }

    public View getChildView(int groupResourceId, final int childPosition, boolean isLastChild,
                             View listItemView, ViewGroup parent) {
        FriendViewHolder viewHolder;
        if (listItemView == null) {
            // Inflated against the parent without attaching, so the list view adds the row itself.
            listItemView = mInflater.inflate(R.layout.friend_list_item, parent, false);
            viewHolder = new FriendViewHolder();
            viewHolder.checkBox = (CheckBox) listItemView.findViewById(R.id.friend_check_box);
            if (selectMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
            viewHolder.headView = (ImageView) listItemView.findViewById(R.id.friend_head);
            viewHolder.friendName = (TextView) listItemView.findViewById(R.id.friend_display_name);
            viewHolder.statusView = (ImageView) listItemView.findViewById(R.id.friend_status);
            viewHolder.signatureView = (TextView) listItemView.findViewById(R.id.friend_signature);
            listItemView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) listItemView.getTag();
        }
        Friend friend = getChildData(groupResourceId, childPosition);
        if (friend != null && viewHolder != null) {
            // Checkbox visibility is set on every bind because a recycled row may date from before
            // a select-mode change.
            if (selectMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (isChildSelected(groupResourceId, childPosition)) {
                    viewHolder.checkBox.setChecked(true);
                } else {
                    viewHolder.checkBox.setChecked(false);
                }
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            viewHolder.friendName.setText(friend.getDisplayName());
            viewHolder.signatureView.setText(friend.personalComment);
            loadAvatar(viewHolder.headView, friend.imId, friend.avatar, friend.status);
            // Blocked always wins. For terminal types 0 and 1, status 1 shows online; otherwise
            // the FriendManager drawable is used when its icon type is non-zero, else offline.
            // Terminal 2 with status 1 shows online, and terminal 4 with status 1 shows the phone
            // icon. Every other case falls back as for types 0 and 1 but without the online check.
            // Example: terminal 4 with status 1 gives phoneIcon.
            boolean isBlock = ContactDataLogic.isBlocked(friend.imId);
            viewHolder.statusView.setVisibility(View.VISIBLE);
            if (isBlock) {
                viewHolder.statusView.setImageDrawable(blockIcon);
            } else {
                if (friend.getTerminalType() == 1 || friend.getTerminalType() == 0) {
                    if (friend.status == 1) {
                        viewHolder.statusView.setImageDrawable(onlineIcon);
                    } else if (FriendManager.getStatusIconType(friend.status) != 0) {
                        viewHolder.statusView.setImageDrawable(FriendManager.getStatusDrawable(mContext, friend.status));
                    } else {
                        viewHolder.statusView.setImageDrawable(offlineIcon);
                    }
                } else if (friend.getTerminalType() == 2 && friend.status == 1) {
                    viewHolder.statusView.setImageDrawable(onlineIcon);
                } else if (friend.getTerminalType() == 4 && friend.status == 1) {
                    viewHolder.statusView.setImageDrawable(phoneIcon);
                } else {
                    if (FriendManager.getStatusIconType(friend.status) != 0) {
                        viewHolder.statusView.setImageDrawable(FriendManager.getStatusDrawable(mContext, friend.status));
                    } else {
                        viewHolder.statusView.setImageDrawable(offlineIcon);
                    }
                }
            }
            // While the app is offline, the icon chosen above is replaced by the block or offline
            // icon.
            if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
                if (isBlock) {
                    viewHolder.statusView.setImageDrawable(blockIcon);
                } else {
                    viewHolder.statusView.setImageDrawable(offlineIcon);
                }

            }
        }
        // Runs even when no friend was found, so every returned row is linked to its
        // SelectableContact.
        bindChildView(groupResourceId, childPosition, listItemView);
        return listItemView;
    }

    public int getChildrenCount(int groupResourceId) {
        if (groupResourceId >= 0) {
            TeamDetail friendGroup = groupDataList.get(groupResourceId);
            if (friendGroup != null && friendGroup.members != null) {
                return friendGroup.members.size();
            }
        }
        return 0;
    }

    public Object getGroup(int groupResourceId) {
        return getGroupData(groupResourceId);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupResourceId) {
        return groupResourceId;
    }

    public View getGroupView(int groupResourceId, boolean isExpanded, View item, ViewGroup parent) {
        TeamViewHolder viewHolder = null;
        if (item == null) {
            item = mInflater.inflate(R.layout.team_item, parent, false);
            viewHolder = new TeamViewHolder();
            viewHolder.indicatorView = (ImageView) item.findViewById(R.id.indicator);
            viewHolder.teamNameView = (TextView) item.findViewById(R.id.team_name);
            viewHolder.onlineTotalView = (TextView) item.findViewById(R.id.team_online_and_total_number);
            item.setTag(viewHolder);
        } else {
            // A recycled view, or the view passed in by configurePinnedHeader, may carry another
            // kind of tag; in that case a holder is built from its child views below.
            Object obj = item.getTag();
            if (obj instanceof TeamViewHolder) {
                viewHolder = (TeamViewHolder) obj;
            }
        }
        if (viewHolder == null) {
            viewHolder = new TeamViewHolder();
            viewHolder.indicatorView = (ImageView) item.findViewById(R.id.indicator);
            viewHolder.teamNameView = (TextView) item.findViewById(R.id.team_name);
            viewHolder.onlineTotalView = (TextView) item.findViewById(R.id.team_online_and_total_number);
            item.setTag(viewHolder);
        }

        TeamInfo groupData = getGroupData(groupResourceId);
        if (groupData != null) {
            viewHolder.indicatorView.setImageDrawable(isExpanded ? expandedIndicator : normalIndicator);
            long teamId = groupData.teamId;
            // Team id 0 shows the default team name string instead of teamName. Id -1010 is the
            // follow group built in queryList, and it gets the follow drawable after its name.
            if (teamId == 0) {
                String teamName = mContext.getResources().getString(R.string.default_team_name);
                viewHolder.teamNameView.setText(teamName);
            } else {
                viewHolder.teamNameView.setText(groupData.teamName);
            }
            if (teamId == -1010L) {
                viewHolder.teamNameView.setCompoundDrawables(null, null,
                        FollowManager.getInstance().getFollowDrawable(item.getContext()), null);
            } else {
                // Cleared for other teams because the header view may be recycled from the follow
                // group.
                viewHolder.teamNameView.setCompoundDrawables(null, null, null, null);
            }
            int online;
            int total;
            // Counts come from ContactDataLogic maps keyed by team id, and a missing entry reads
            // as 0. Offline forces online to 0. Example: 2 online of 3 while offline shows 0 and 3
            // through the friend_online_and_total format.
            if (ContactDataLogic.getInstance().onlineCountByGroup.get(teamId) == null) {
                online = 0;
            } else {
                online = ContactDataLogic.getInstance().onlineCountByGroup.get(teamId);
            }
            if (ContactDataLogic.getInstance().totalCountByGroup.get(teamId) == null) {
                total = 0;
            } else {
                total = ContactDataLogic.getInstance().totalCountByGroup.get(teamId);
            }
            if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
                online = 0;
            }
            String info = String.format(mContext.getString(R.string.friend_online_and_total), online, total);
            viewHolder.onlineTotalView.setText(info);
        }
        return item;
    }

    public boolean hasStableIds() {
        return false;
    }

    public SelectableContact getChildItem(int groupPosition, int childPosition) {
        // Returns the wrapper that holds the selection flag and row link, not the Friend that
        // getChild gives.
        return childrenMap.get(groupPosition).get(childPosition);
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Pairs an im id with a team id so that the same friend in two teams gets two separate entries
     * in selectedMap.
     */
    class FriendKey {

        long imid;
        private long teamId;

        FriendKey(long imid, long teamId) {
            this.imid = imid;
            this.teamId = teamId;
        }
    }

    /**
     * Scans every key and returns one wrapper for each group that holds this im id, or an empty
     * list if none does. Example: a friend in two teams gives two entries.
     */
    public List<SelectableContact> getSelectionsForId(long id) {
        List<SelectableContact> toReturn = new ArrayList<>();
        for (FriendKey key : selectedMap.keySet()) {
            if (key.imid == id) {
                toReturn.add(selectedMap.get(key));
            }
        }
        return toReturn;
    }
}
