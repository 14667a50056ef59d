/*
 * Fills an expandable list whose groups are departments and whose children are employees. The two
 * are parallel lists, so group position n selects both departments.get(n) and the FriendGroup at
 * employees.get(n). Group rows show the department name, an expand indicator and an online/total
 * count from CorpManager's status map. Child rows show name, signature, avatar and a status icon
 * chosen from terminal type, status, block state and app status, and they start ContactDataLogic
 * fetches when details are missing. configurePinnedHeader redraws the pinned header through
 * getGroupView.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.logic.CorpManager;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.FriendGroup;
import com.baidu.hi.entity.GroupStatus;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.widget.PinnedExpandableListView.PinnedHeaderAdapter;

import java.util.List;

/**
 * 好友列表Adapter.
 * 
 */
public class DepartmentAndEmployeeListAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderAdapter{
	/**
	 * 数据.
	 */
	List<DepartmentEntity> departments;
	
	List<FriendGroup> employees;

	/**
	 * 上下文.
	 */
	Context mContext;

	private LayoutInflater mInflater;
	
	/**
	 * The status icons and group indicators that the rows show.
	 */
	private Drawable offlineStatusDrawable = HiApplication.context.getResources().getDrawable(R.drawable.iv_status_offline);
	private Drawable onlineStatusDrawable = HiApplication.context.getResources().getDrawable(R.drawable.iv_status_online);
	private Drawable awayStatusDrawable = HiApplication.context.getResources().getDrawable(R.drawable.iv_status_leave);
	private Drawable busyStatusDrawable = HiApplication.context.getResources().getDrawable(R.drawable.iv_status_busy);
	/**
	 * getGroupView swaps between these two indicators using its isExpanded argument.
	 */
	private Drawable collapsedIndicator = HiApplication.context.getResources().getDrawable(R.drawable.list_indicator_normal);
	private Drawable expandedIndicator = HiApplication.context.getResources().getDrawable(R.drawable.list_indicator_expanded);

	/**
	 * Tags the avatar with the status flag, a key string built from the class name plus imId, and
	 * the imId itself, so a recycled view carries the current friend. Avatars are dimmed to alpha
	 * 65 for flags 4, 5 and 6 or when the app is offline, and drawn fully opaque otherwise. A tap
	 * opens FriendData with info_type 1 and the friend's im_id.
	 */
	private void setupAvatar(ImageView imgView, final long imId,
			String headImageUrl, int flag) {

		imgView.setTag(R.id.tag_second, flag);
		imgView.setTag(R.id.tag_imageview_tag, "DepartmentAndEmployeeListAdapter"
                + imId);
		imgView.setTag(R.id.tag_imageview_id, imId);
		if (flag == 5 || flag == 6
				|| flag == 4
				|| HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
			imgView.setAlpha(65);
		} else {
			imgView.setAlpha(255);
		}
		ImageLoader2.getInstance().loadHead(headImageUrl,
				FriendManager.getDefaultHeadRes(mContext),
				imgView,
				imId,
				true,
				"DepartmentAndEmployeeListAdapter");

		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, FriendData.class);
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", imId);
                mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * A negative position returns null, which getGroupView skips. A position past the end throws
	 * from the list.
	 */
	public DepartmentEntity getDepartment(int groupPosition) {
		if(groupPosition >= 0) {
			return departments.get(groupPosition);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns 2 when position equals the group's child count, 0 when position is -1 and the group
	 * is collapsed, and 1 otherwise. For a group of 3 children, position 3 gives 2 and position 1
	 * gives 1.
	 */
	public int getPinnedHeaderState(boolean isExpand, int groupPosition,
			int position) {

		int flPos = getChildrenCount(groupPosition);
		if (position == flPos) {
			return 2;
		} else {
			if (position == -1 && !isExpand) {
				return 0;
			} else {
				return 1;
			}
		}
	}
	
	/**
	 * Calls getGroupView with a null parent, so the header view is filled exactly like a group
	 * row.
	 */
	public void configurePinnedHeader(boolean isExpand, View view,
                                 int fposition, int childPosition, int state) {
		getGroupView(fposition, isExpand, view, null);

	}
	
	/**
	 * Returns null for a negative group or a group with no friends list. Each friend is cast, so
	 * the list must hold Friend objects.
	 */
	public Friend getEmployee(int groupPosition, int childPosition) {

		Friend friend = null;

		if (groupPosition >= 0) {
			FriendGroup friendGroup = employees.get(groupPosition);

			if (friendGroup != null && friendGroup.friends != null) {
				friend = (Friend) friendGroup.friends.get(childPosition);
			}
		}

		return friend;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getEmployee(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition,
			int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		FriendViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.friend_list_item,
					parent, false);
			viewHolder = new FriendViewHolder();
			viewHolder.headView = (ImageView) convertView.findViewById(R.id.friend_head);
			viewHolder.friendName = (TextView) convertView.findViewById(R.id.friend_display_name);
			viewHolder.statusView = (ImageView) convertView.findViewById(R.id.friend_status);
			viewHolder.signatureView = (TextView) convertView.findViewById(R.id.friend_signature);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FriendViewHolder) convertView.getTag();
		}

		Friend friend = this.getEmployee(groupPosition, childPosition);
		if (friend != null && viewHolder != null) {
			String name = friend.getShowName();
            long imId = friend.imId;
			// When the row has no show name, the name comes from FriendManager's friend with the
			// same imId. If none is held, a fetch by id is started and this pass shows a null
			// name.
			if (name == null) {
                Friend nFriend = FriendManager.getInstance().getFriend(imId);
                if (nFriend != null) {
                    name = nFriend.getShowName();
                } else {
                    ContactDataLogic.getInstance().fetchFriendById(imId);
                }
            }
            viewHolder.friendName.setText(name);
			viewHolder.signatureView.setText(friend.personalComment);
			setupAvatar(viewHolder.headView, friend.imId, friend.avatar,
					friend.status);

			int terminal = friend.terminalType;
			int flag = friend.status;
			// An update time of 0 starts a fetch of the friend's second page of details.
			if (friend.getUpdateTime() == 0 ) {
				ContactDataLogic.getInstance().fetchSecondPageById(imId);
			}
			// Precedence: a blocked id shows the online drawable. Otherwise status 1 shows away on
			// terminals 0, 1 and 2 and busy on terminal 4. Any other case uses the icon
			// FriendManager maps from the status, or the offline drawable when that mapping gives
			// 0.
			boolean flagTemp = ContactDataLogic.isBlocked(imId);
			viewHolder.statusView.setVisibility(View.VISIBLE);
			if(flagTemp){
				viewHolder.statusView.setImageDrawable(onlineStatusDrawable);
			}else if ((terminal == 1 || terminal == 0) && flag == 1) {
				viewHolder.statusView.setImageDrawable(this.awayStatusDrawable);
			} else if (terminal == 4 && flag == 1) {
				viewHolder.statusView.setImageDrawable(this.busyStatusDrawable);
			} else if (terminal == 2 && flag == 1) {
				viewHolder.statusView.setImageDrawable(this.awayStatusDrawable);

			} else {
				int statusResourse = FriendManager.getStatusIconRes(friend.getStatus());
				if (statusResourse != 0) {
					viewHolder.statusView.setImageDrawable(FriendManager.getStatusDrawable(
							mContext, friend.getStatus()));
				} else {
					viewHolder.statusView.setImageDrawable(this.offlineStatusDrawable);
				}
				if (statusResourse != 0) {
					ImageLoader2.getInstance().loadStatusIcon(statusResourse, viewHolder.statusView);
				} else {
					viewHolder.statusView.setImageDrawable(this.offlineStatusDrawable);
				}

			}
			// In offline mode this overrides everything above: ids that are not blocked show
			// offline, and blocked ids show the online drawable.
			if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {//归档模式下显示离线消息
				if(!flagTemp){
					viewHolder.statusView.setImageDrawable(this.offlineStatusDrawable);
				}else{
					viewHolder.statusView.setImageDrawable(onlineStatusDrawable);
				}
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is 0 for a negative group, a null FriendGroup or a null friends list, so
		// getEmployee is asked only for children that exist.
		int count = 0;
		
		if (groupPosition >= 0) {
			FriendGroup friendGroup = employees.get(groupPosition);

			if (friendGroup != null) {
				if(friendGroup.friends != null){
					count = friendGroup.friends.size();
				}
			}
		}


		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
			return getDepartment(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return departments.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		TeamViewHolder viewHolder = null;
		// The tag test covers a reused view whose tag is not a TeamViewHolder; a holder is then
		// built from that view and stored as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.team_item,
					parent, false);
			viewHolder = new TeamViewHolder();
			viewHolder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
			viewHolder.teamNameView = (TextView) convertView.findViewById(R.id.team_name);
			viewHolder.onlineCountView = (TextView) convertView.findViewById(R.id.team_online_and_total_number);
			convertView.setTag(viewHolder);
		} else {
			Object obj = convertView.getTag();
			if (obj instanceof TeamViewHolder) {
				viewHolder = (TeamViewHolder) obj;
			}
		}
		if (viewHolder == null) {
			viewHolder = new TeamViewHolder();
			viewHolder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator);
			viewHolder.teamNameView = (TextView) convertView.findViewById(R.id.team_name);
			viewHolder.onlineCountView = (TextView) convertView.findViewById(R.id.team_online_and_total_number);
			convertView.setTag(viewHolder);
		}

		DepartmentEntity team = getDepartment(groupPosition);

		if (team != null) {

			 if (isExpanded) {
			 viewHolder.indicatorView.setImageDrawable(expandedIndicator);
			 } else {
			 viewHolder.indicatorView.setImageDrawable(collapsedIndicator);
			 }

			// An empty or null department name shows the fixed label 我的同事.
			String name = (team.getDepartmentName() == null || team
					.getDepartmentName().length() == 0) ? "我的同事":team.getDepartmentName();
			viewHolder.teamNameView.setText(name);

			// A department missing from the status map shows 0 online out of the department's
			// getAllCount. In offline mode the online count is forced to 0, so 3 online of 10 is
			// formatted as 0 and 10 through friend_online_and_total.
			GroupStatus groupStatus = (GroupStatus) CorpManager.getInstance().departmentStatusMap
					.get(team.getDepartmentId());

			if (groupStatus == null) {
				groupStatus = new GroupStatus();
				groupStatus.setOnlineCount(0);
				groupStatus.setTotalCount(team.getAllCount());
			}
			
			String onlitAndTotalString = mContext
					.getString(R.string.friend_online_and_total);
			int onlineCount = 0;
			if (HiApplication.getAppStatus2() == HiApplication.AppStatus.OFFLINE) {
				onlineCount = 0;
			} else {
				onlineCount = groupStatus.getOnlineCount();
			}
			String countString = String.format(onlitAndTotalString,
					onlineCount, groupStatus.getTotalCount());

			viewHolder.onlineCountView.setText(countString);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are not stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 成员 头像引用管理.
	 */
	final static class FriendViewHolder{
        ImageView headView;
        ImageView statusView;
		TextView signatureView;
		TextView friendName;
	}
	
	final static class TeamViewHolder {
		TextView teamNameView;
        TextView onlineCountView;
        ImageView indicatorView;
	}
	
}
