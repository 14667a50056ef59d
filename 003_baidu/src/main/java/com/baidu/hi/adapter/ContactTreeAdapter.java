/*
 * Feeds a two-level expandable contact list in which group row i is a department and its children
 * come from the i-th list of selectable friends. Callers supply data through setDepartments
 * (sorted by order, then display name), setFriendGroups, setSelectedFriendIds, setChecked and the
 * locked-id adders, then call notifyDataSetChanged. That call refreshes at once and schedules a
 * pass 100 ms later that runs on the main thread, moves followed contacts to the front of each
 * friend list and refreshes again. Group rows show a count from the onlineCounts map and fall back
 * to the department's employee count. The pinned header is drawn by reusing getGroupView.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.entity.SelectableFriend;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.PinnedExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * 通讯录tree结构的列表适配器.
 *
 */
public class ContactTreeAdapter extends BaseExpandableListAdapter
        implements PinnedExpandableListView.PinnedHeaderAdapter {

    /**
     * 组织对象.
     */
    private List<DepartmentEntity> departments = new ArrayList<>();

    /**
     * 联系人对象.
     */
    private List<List<SelectableFriend>> friendGroups = new ArrayList<>();

    /**
     * Pending delayed sort-and-refresh. notifyDataSetChanged cancels any earlier one before
     * scheduling a new one, so a burst of calls ends in one resort 100 ms after the last call.
     */
    private ScheduledFuture refreshTask;

    /**
     * Loaded in loadResources and shown as the name of a type-1 department whose name is null or
     * empty.
     */
    private String directStaffLabel = "";
    private final PinnedExpandableListView listView;

    /**
     * Indicator images for type-0 group rows, chosen by the isExpanded flag passed to
     * getGroupView.
     */
    private Drawable expandedIndicator;
    private Drawable collapsedIndicator;

    /**
     * Checkbox backgrounds used by bindFriendView in multi-select mode: disabled for locked ids,
     * checked for selected ids, unchecked for all others.
     */
    private Drawable disabledCheckDrawable;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * Filled by addLockedIds and addLockedFriendIds. Both lists only grow and keep duplicates, and
     * a friend found in either one is drawn disabled and marked not selectable.
     */
    private final List<Long> lockedIds = new ArrayList<>();
    private final List<Long> lockedFriendIds = new ArrayList<>();

    /**
     * When false, bindFriendView hides the child checkbox and leaves all selection state
     * untouched.
     */
    private boolean isChecked = false;
    /**
     * Ids drawn as checked. setSelectedFriendIds stores the caller's list reference, so later
     * changes to that list show on the next bind.
     */
    private List<Long> mAllFriendSelectList =  new ArrayList<>();
    final Context mContext;
    private final LayoutInflater mInflater;

    /**
     * Online counts keyed by department id. setOnlineCounts copies entries into this map, and
     * getGroupView prefers a positive entry over the employee count.
     */
    private final LongSparseArray<Integer> onlineCounts = new LongSparseArray<>();

    /**
     * 构造函数.
     * @param context context
     * @param listView listview
     */
    public ContactTreeAdapter(Context context, PinnedExpandableListView listView) {
        mContext = context;
        this.listView = listView;
        mInflater = LayoutInflater.from(context);

        // Drawables and the direct-staff label are loaded once here, so binding a row does no
        // resource lookups for them.
        loadResources();
    }

    /**
     * Child row views cached in the row's tag, so a recycled row skips findViewById.
     * refreshCheckBox reads the holder back from the same tag.
     */
    static final class FriendViewHolder {
        TextView checkBox;
        ImageView avatarView;
        TextView friendName;
    }

    /**
     * Sets the image view's tags to the status, a per-contact tag string and the id, then asks the
     * image loader for the avatar with the default avatar as fallback. The click listener opens
     * SelfData with info_type 0 for the current user's own id and FriendData with info_type 1 and
     * im_id for any other id.
     */
    private void bindAvatar(ImageView view, final long imId, String url,
            int status) {
        view.setTag(R.id.tag_second, Integer.valueOf(status));
        view.setTag(R.id.tag_imageview_tag, "ContactTreeAdapter" + imId);
        view.setTag(R.id.tag_imageview_id, imId);
        ImageLoader2.getInstance().displayAvatar(url, FriendManager.getDefaultAvatar(HiApplication.context),
                view, imId, true, "ContactTreeAdapter");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imId == AccountUtil.getInstance().getCurrentUserId()) {
                    Intent intent = new Intent(mContext, SelfData.class);
                    intent.putExtra("info_type", 0);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, FriendData.class);
                    intent.putExtra("info_type", 1);
                    intent.putExtra("im_id", imId);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 绑定friend item.
     * @param friend contacts data
     * @param holder holder
     * @param groupPosition 分组索引
     * @param childPosition 分组下子项索引位置
     */
    private void bindFriendView(Friend friend, final FriendViewHolder holder, final int groupPosition,
                                final int childPosition) {
        // A null friend or holder leaves the row as it was.
        if (friend == null) {
            return;
        }
        if (holder == null) {
            return;
        }
        String name = friend.getDisplayName();
        final long imId = friend.imId;

        // The checks run in a fixed order: locked ids, then locked friend ids, then the selected
        // list, and the first match picks the drawable. An id found in both lockedIds and the
        // selected list is drawn disabled. Each branch also writes a flag back to the
        // SelectableFriend at the same position, so the model follows what was drawn.
        if (isChecked) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (lockedIds.size() > 0 && lockedIds.contains(friend.getImid())) {
                holder.checkBox.setBackgroundDrawable(disabledCheckDrawable);
                friendGroups.get(groupPosition).get(childPosition).setSelectable(false);
            } else if (lockedFriendIds.size() > 0 && lockedFriendIds.contains(friend.getImid())) {
                holder.checkBox.setBackgroundDrawable(disabledCheckDrawable);
                friendGroups.get(groupPosition).get(childPosition).setSelectable(false);
            }else if(mAllFriendSelectList.contains(friend.getImid())){
                holder.checkBox.setBackgroundDrawable(checkedDrawable);
                friendGroups.get(groupPosition).get(childPosition).setSelected(true);
            }else {
                holder.checkBox.setBackgroundDrawable(uncheckedDrawable);
                friendGroups.get(groupPosition).get(childPosition).setSelected(false);
            }
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // name为空时的特殊处理
        if (name == null) {
            // A null name is looked up in the friend manager's copy. When none exists, a fetch by
            // id starts and this pass sets the name view to null.
            Friend originFriend = FriendManager.getInstance().findFriend(imId);
            if (originFriend != null) {
                name = originFriend.getDisplayName();
            } else {
                ContactDataLogic.getInstance().fetchFriendById(imId);
            }
        }
        holder.friendName.setText(name);

        // 显示是否关注的图标
        if (FollowManager.getInstance().isFollowed(imId)) {
            // A followed contact gets the follow icon to the right of the name with 9 dp padding.
            // The else branch clears the icon so a recycled row does not keep one from another
            // contact.
            holder.friendName.setCompoundDrawablePadding(MiscUtils.dpToPx(9.0F));
            holder.friendName.setCompoundDrawables(null, null, FollowManager.getInstance().getFollowIcon(mContext), null);
        } else {
            holder.friendName.setCompoundDrawables(null, null, null, null);
        }

        bindAvatar(holder.avatarView, friend.imId, friend.avatar, friend.status);
        // While lastSyncTime is 0, every bind of this row starts another second-page fetch for the
        // id.
        if (friend.lastSyncTime == 0L) {
            ContactDataLogic.getInstance().fetchSecondPageById(imId);
        }

    }

    /**
     * 取得需要显示的 department entity object.
     * @param position position
     * @return department entity object
     */
    public DepartmentEntity getDepartment(int position) {
        // Returns null for a position at or past the end; callers must pass a non-negative
        // position.
        if (departments.size() > 0 && position < departments.size()) {
            return departments.get(position);
        }
        return null;
    }

    /**
     * 刷新checkbox.
     * @param position position
     */
    public void refreshCheckBox(int position) {
        // Updates one visible row's checkbox without rebinding the whole list. The child is
        // fetched at position - start + 1, and the selected flag is read from friendGroups.get(0),
        // so only children of the first group are handled. With first visible 10 and position 12,
        // getChildAt(3) is updated.
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        if (position >= start && position <= end) {
            View view = listView.getChildAt(position - start + 1);
            if (view != null && view.getTag() instanceof FriendViewHolder) {
                FriendViewHolder holder = (FriendViewHolder) view.getTag();
                if (holder != null) {
                    if (!friendGroups.get(0).get(position).isSelected()) {
                        holder.checkBox.setBackgroundResource(R.drawable.chk_contacts_select_unchecked);
                    }else {
                        holder.checkBox.setBackgroundResource(R.drawable.chk_contacts_select_checked);
                    }
                }
            }
        }
    }

    @Override
    public int getPinnedHeaderState(boolean isHeaderVisible, int firstChildPosition,
            int lastPinnedHeaderChildPosition) {
        // Compares the last child under the pinned header with the child count of the group at
        // firstChildPosition. With 5 children and lastPinnedHeaderChildPosition 5 this returns 2;
        // with -1 and a hidden header it returns 0; every other case returns 1.
        if (lastPinnedHeaderChildPosition == this.getChildrenCount(firstChildPosition)) {
            return 2;
        } else if (lastPinnedHeaderChildPosition == -1 && !isHeaderVisible) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void configurePinnedHeader(boolean isHeaderVisible, View pinnedHeader, int firstChildPosition,
                                      int pinnedHeaderFirstChild, int pinnedHeaderLastChild) {
        // Binds the header through getGroupView with the header as the convert view and no parent,
        // so it shows the same content as the group at firstChildPosition. isHeaderVisible is
        // passed as isExpanded and picks the indicator image.
        getGroupView(firstChildPosition, isHeaderVisible, pinnedHeader, null);
    }

    /**
     * 增加被锁定的联系人列表.
     * @param uIds 被锁定的联系人id
     */
    public void addLockedIds(long[] uIds) {
        // Null or empty arrays are ignored. Ids are appended without removing duplicates, and
        // nothing redraws until the next refresh.
        if (uIds == null || uIds.length <= 0) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (long uid : uIds) {
            ids.add(uid);
        }
        lockedIds.addAll(ids);
    }

    /**
     * 设置在线人数.
     */
    public void setOnlineCounts(LongSparseArray<Integer> onlineCounts) {
        // Copies the entries rather than keeping the caller's array. Reading the source by index
        // gives keys in ascending order, which is the case append handles without a search.
        this.onlineCounts.clear();
        for (int i = 0; i < onlineCounts.size(); i++) {
            this.onlineCounts.append(onlineCounts.keyAt(i), onlineCounts.valueAt(i));
        }
    }

    /**
     * Same handling as addLockedIds but fills lockedFriendIds. bindFriendView disables a checkbox
     * for either list in the same way.
     */
    public void addLockedFriendIds(long[] gids) {
        if (gids == null || gids.length <= 0) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (long uid : gids) {
            ids.add(uid);
        }
        lockedFriendIds.addAll(ids);
    }

    public Friend getFriend(int groupPosition, int childPosition) {
        // The group index and a null group are checked, but childPosition goes straight to get, so
        // it must lie within the group. The wrapped Friend is returned, not the SelectableFriend.
        if (friendGroups.size() > 0 && groupPosition < friendGroups.size()
                && friendGroups.get(groupPosition) != null
                && friendGroups.get(groupPosition).get(childPosition) != null) {
            return friendGroups.get(groupPosition).get(childPosition).getFriends();
        }
        return null;
    }

    void notifyDataSetChangedInternal() {
        // Calls the base refresh directly. Going through the override would schedule another sort
        // from the delayed task and repeat without end.
        super.notifyDataSetChanged();
    }

    /**
     * Runs from the delayed task posted to the main thread. Collections.sort is stable, so the
     * order inside the followed and the unfollowed sets is kept: [A, B*, C, D*] with starred
     * entries followed becomes [B*, D*, A, C]. Null entries or friends compare equal.
     */
    @MainThread
    void sortFriendGroups() {
        if (friendGroups == null || friendGroups.isEmpty()) {
            return;
        }
        // The size is re-read on each pass in case setFriendGroups has replaced the list.
        for (int i = 0; i < friendGroups.size(); i++) {
            if (i >= friendGroups.size()) {
                continue;
            }
            List<SelectableFriend> temp = friendGroups.get(i);
            if (temp == null) {
                continue;
            }
            // 已关注的联系人排在前面
            Collections.sort(temp, new Comparator<SelectableFriend>() {
                @Override
                public int compare(SelectableFriend lhs, SelectableFriend rhs) {
                    if (lhs == null || rhs == null
                            || lhs.getFriends() == null || rhs.getFriends() == null) {
                        return 0;
                    }
                    boolean leftIsFollowed = FollowManager.getInstance().isFollowed(lhs.getFriends().imId);
                    boolean rightIsFollowed = FollowManager.getInstance().isFollowed(rhs.getFriends().imId);
                    if (leftIsFollowed != rightIsFollowed) {
                        if (leftIsFollowed) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                    return 0;
                }
            });


        }
    }


    // 这里开始填充ListView的数据项
    /*
	 * 数据处理
	 */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getFriend(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final Friend friend = getFriend(groupPosition, childPosition);
        if (friend == null) {
            // With no friend at this position the convert view is returned unchanged, and it may
            // be null.
            return convertView;
        }
        View view = convertView;
        FriendViewHolder friendViewHolder = null;
        if (null == view) {
            // Inflated against the parent with attachToRoot false, so layout params come from the
            // parent but the list view adds the row itself.
            view = mInflater.inflate(R.layout.contact_tree_list_item, parent, false);

            friendViewHolder = new FriendViewHolder();

            friendViewHolder.checkBox = (TextView) view.findViewById(R.id.friend_check_box);
            friendViewHolder.avatarView = (ImageView) view.findViewById(R.id.friend_head);
            friendViewHolder.friendName = (TextView) view.findViewById(R.id.friend_display_name);

            view.setTag(friendViewHolder);
        } else {
            friendViewHolder = (FriendViewHolder) view.getTag();
        }
        bindFriendView(friend, friendViewHolder, groupPosition, childPosition);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A negative index, an index past the end or a null group counts as zero children.
        if (groupPosition >= 0 && groupPosition < friendGroups.size() && friendGroups.get(groupPosition) != null) {
            return friendGroups.get(groupPosition).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getDepartment(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count comes from departments alone. When friendGroups is shorter, the extra
        // groups have no children.
        return departments.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    static final class DirectStaffViewHolder {
        ImageView indicatorView;
        TextView teamNameView;
        TextView countView;
    }

    static final class DepartmentViewHolder {
        TextView nameView;
        TextView countView;
    }

    /**
     * Picks a layout by the department's view type. Type 0 uses the direct-staff row, type 1 the
     * department row and type 2 a new empty FrameLayout with no tag. A recycled view is reused
     * only when its tag holds the holder class for the needed type, otherwise a fresh row is
     * inflated. Any other type returns the convert view as given.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DepartmentEntity department = getDepartment(groupPosition);
        if (department == null) {
            return convertView;
        }

        View view = convertView;
        DirectStaffViewHolder directStaffViewHolder = null;
        DepartmentViewHolder departmentViewHolder = null;
        // 0: 直属员工, 1: 部门, 2: 分隔
        int type = department.getViewType();
        if (null == view) {
            if (type == 0) {
                view = mInflater.inflate(R.layout.direct_staff_item, parent, false);

                directStaffViewHolder = new DirectStaffViewHolder();

                directStaffViewHolder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
                directStaffViewHolder.teamNameView = (TextView) view.findViewById(R.id.team_name);
                directStaffViewHolder.countView = (TextView) view
                        .findViewById(R.id.team_online_and_total_number);

                view.setTag(directStaffViewHolder);
            } else if (type == 1) {
                view = mInflater.inflate(R.layout.dept_item, parent, false);

                departmentViewHolder = new DepartmentViewHolder();

                departmentViewHolder.nameView = (TextView) view.findViewById(R.id.dept_name);
                departmentViewHolder.countView = (TextView) view.findViewById(R.id.dept_total_number);

                view.setTag(departmentViewHolder);
            } else if (type == 2) {
                view = new FrameLayout(mContext);
                view.setTag(null);
            }
        } else {
            if (type == 0) {
                Object obj = view.getTag();
                if (obj instanceof DirectStaffViewHolder) {
                    directStaffViewHolder = (DirectStaffViewHolder) obj;
                } else {
                    view = mInflater.inflate(R.layout.direct_staff_item, parent, false);

                    directStaffViewHolder = new DirectStaffViewHolder();

                    directStaffViewHolder.indicatorView = (ImageView) view.findViewById(R.id.indicator);
                    directStaffViewHolder.teamNameView = (TextView) view.findViewById(R.id.team_name);
                    directStaffViewHolder.countView = (TextView) view
                            .findViewById(R.id.team_online_and_total_number);

                    view.setTag(directStaffViewHolder);
                }
            } else if (type == 1) {
                Object obj = view.getTag();
                if (obj instanceof DepartmentViewHolder) {
                    departmentViewHolder = (DepartmentViewHolder) obj;
                } else {
                    view = mInflater.inflate(R.layout.dept_item, parent, false);

                    departmentViewHolder = new DepartmentViewHolder();

                    departmentViewHolder.nameView = (TextView) view.findViewById(R.id.dept_name);
                    departmentViewHolder.countView = (TextView) view.findViewById(R.id.dept_total_number);

                    view.setTag(departmentViewHolder);
                }
            } else if (type == 2) {
                view = new FrameLayout(mContext);
                view.setTag(null);
            }
        }

        if (type == 0) {
            ImageView indicator = directStaffViewHolder.indicatorView;
            indicator.setImageDrawable(isExpanded ? expandedIndicator : collapsedIndicator);

            // Reads the same label string that loadResources caches in directStaffLabel, this time
            // on every bind.
            directStaffViewHolder.teamNameView.setText(
                    HiApplication.getInstance().getString(R.string.corp_directly_staff));

            // The count text takes a positive online count for the department id first, then a
            // positive employee count, then "0". With online 0 and countEmp 12 it shows "12"; with
            // no online entry and countEmp 0 it shows "0".
            if (onlineCounts.get(department.getDepartmentId()) != null
                    && onlineCounts.get(department.getDepartmentId()) > 0) {
                directStaffViewHolder.countView.setText(onlineCounts.get(department.getDepartmentId()) + "");
            } else if (department.getCountEmp() > 0) {
                directStaffViewHolder.countView.setText((department.getCountEmp() + ""));
            } else {
                directStaffViewHolder.countView.setText("0");
            }
        } else if (type == 1) {
            String deptName;
            // A type-1 row whose name is null or empty shows the direct-staff label instead.
            if (department.getDepartmentName() != null
                    && department.getDepartmentName().length() != 0) {
                deptName = department.getDepartmentName();
            } else {
                deptName = directStaffLabel;
            }
            departmentViewHolder.nameView.setText(deptName);

            // Same count fallback as the type-0 branch above.
            if (onlineCounts.get(department.getDepartmentId()) != null
                    && onlineCounts.get(department.getDepartmentId()) > 0) {
                departmentViewHolder.countView.setText(onlineCounts.get(department.getDepartmentId()) + "");
            } else if (department.getCountEmp() > 0) {
                departmentViewHolder.countView.setText((department.getCountEmp() + ""));
            } else {
                departmentViewHolder.countView.setText("0");
            }
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }


    @Override
    public void notifyDataSetChanged() {
        // Refreshes at once with the data as given. The task then replaces any pending one: after
        // 100 ms it posts to the main thread to sort followed contacts first and refresh without
        // rescheduling. cancel(true) may interrupt a task that has started, but a runnable already
        // posted to the main thread still runs.
        super.notifyDataSetChanged();
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        refreshTask = TaskExecutor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        sortFriendGroups();
                        notifyDataSetChangedInternal();
                    }
                });
            }
        }, 100L);
    }

    /**
     * Puts null entries first, then sorts by ascending getOrder, then null display names first,
     * then uses the names' compareTo. Orders 2 and 1 put the order-1 department first; equal
     * orders with names "B" and "A" put "A" first.
     */
    class DepartmentComparator implements Comparator<DepartmentEntity> {

        @Override
        public int compare(DepartmentEntity lhs, DepartmentEntity rhs) {
            if (lhs == null && rhs != null) {
                return -1;
            } else if (lhs != null && rhs == null) {
                return 1;
            } else if (lhs == null) {
                return 0;
            } else {
                if (lhs.getOrder() < rhs.getOrder()) {
                    return -1;
                } else if (lhs.getOrder() > rhs.getOrder()) {
                    return 1;
                } else if (lhs.getDisplayName() == null
                        && rhs.getDisplayName() != null) {
                    return -1;
                } else if (lhs.getDisplayName() != null
                        && rhs.getDisplayName() == null) {
                    return 1;
                } else if (lhs.getDisplayName() == null
                        && rhs.getDisplayName() == null) {
                    return 0;
                } else {
                    return lhs.getDisplayName().compareTo(rhs.getDisplayName());
                }
            }
        }

    }

    private void loadResources() {
        // Reads from the application context, not the constructor's context.
        directStaffLabel = HiApplication.context.getResources().getString(R.string.corp_directly_staff);

        expandedIndicator = HiApplication.context.getResources().getDrawable(R.drawable.list_indicator_expanded);
        collapsedIndicator = HiApplication.context.getResources().getDrawable(R.drawable.list_indicator_normal);
        disabledCheckDrawable = HiApplication.context.getResources().getDrawable(
                R.drawable.chk_contacts_select_disabled);
        checkedDrawable = HiApplication.context.getResources().getDrawable(R.drawable.chk_contacts_select_checked);
        uncheckedDrawable = HiApplication.context.getResources().getDrawable(R.drawable.chk_contacts_select_unchecked);
    }

    public void setDepartments(List<DepartmentEntity> departments){
        // Keeps the caller's list and sorts it in place, so the list must be non-null and
        // modifiable and the caller's own order changes. friendGroups is not reordered along with
        // it.
        this.departments = departments;

        DepartmentComparator comparator = new DepartmentComparator();
        Collections.sort(this.departments, comparator);
    }

    /**
     * Keeps the caller's list. Group i's children come from index i, so this list must match the
     * sorted department order. Nothing redraws until notifyDataSetChanged.
     */
    public void setFriendGroups(List<List<SelectableFriend>> friendGroups){
        this.friendGroups = friendGroups;
    }

    public void setChecked(boolean isChecked){
        // Switches the checkbox display, which takes effect on the next bind.
        this.isChecked = isChecked;
    }

    public void setSelectedFriendIds(List<Long> mAllFriendSelectList){
        // Stores the reference. In multi-select mode bindFriendView calls contains on it, so it
        // must be non-null.
        this.mAllFriendSelectList = mAllFriendSelectList;
    }
}
