/*
 * Contact entry for sorted pickers, with ids, names, avatar data, sort key and weight, selection
 * and group-role flags, and the group fields that mark whole-group or @all entries. Predicates
 * classify contactType: 2 and 3 are personal, 5 to 7 custom, and 6 and 7 also group-like.
 * Parceling round-trips most fields, writing the nullable ids behind a presence byte and booleans
 * as single bytes. groupImid, groupHead, groupName, checked, pinyin, memberStatus and sourceType
 * are not carried and come back at their defaults.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人排序实体.
 * 
 */
public class ContactsSelectSort implements Parcelable {
	/**
	 * Nullable; in a parcel it is preceded by a presence byte so that null survives the round
	 * trip.
	 */
	private Long friendId;
	/**
	 * Written by both setTeamId and setCorpId; whichever runs last wins.
	 */
	private Long teamId;
	private String searchKey;						//搜索关键词
	private String alias;
	private String displayName;						//联系人显示名称
	private String baiduId;
	
	private String headMd5; //头像的md5
	private int contactType; //联系人类型

	private boolean isSelected; //是否选中
	private boolean isSelectable; //是否可以点中
	private boolean fixed;	//是否固定显示
	private String headImageUrl; //头像的URL
	private long timestamp; //时间戳
	
	private boolean readyForTodo; //好友是否已在todo单中
	
	private String phoneNum; //联系人手机号
	
	private boolean isGroupOwner;
	private boolean isGroupManager;
	/**
	 * Reached through both get/setNameSortKey and get/setSortLetters, which read and write this
	 * same field.
	 */
	private String nameSortKey;
	private int sortWeight;				//排序权重
	//启用禁用
	private boolean enabled = true;
	/** For an entry that stands for a whole group or topic: its id, head and name. */
	private long groupImid;
	private String groupHead;
	private String groupName;
	
	public ContactsSelectSort() {
		
	}
	
	
	/**
	 * Must read exactly the sequence writeToParcel writes. Each Long id starts with a byte: 0
	 * means null and nothing more is read for it, anything else means a long follows. For example
	 * friendId 42 and teamId null arrive as 1, 42, 0.
	 */
	ContactsSelectSort(final Parcel in) {
		if (in.readByte() == 0) {
			friendId = null;
		} else  {
			friendId = in.readLong();
		}
		
		if (in.readByte() == 0) {
			teamId = null;
		} else  {
			teamId = in.readLong();
		}
		
		displayName = in.readString();
		baiduId = in.readString();
		headMd5 = in.readString();
		headImageUrl = in.readString();
		contactType = in.readInt();
		timestamp = in.readLong();
		searchKey = in.readString();
		// Each boolean arrives as one byte; any non-zero byte reads as true.
		isSelected = in.readByte() != 0;
		isSelectable = in.readByte() != 0;
		fixed = in.readByte() != 0;
		readyForTodo = in.readByte() != 0;
		nameSortKey = in.readString();
		alias = in.readString();
		isGroupManager = in.readByte() != 0;
		isGroupOwner = in.readByte() != 0;
		sortWeight = in.readInt();
		enabled = in.readByte() != 0;
		phoneNum = in.readString();
	}

	public String getHeadMd5() {
		return headMd5;
	}

	public Long getImid() {
		return friendId;
	}

	/**
	 * 获取头像Url.
	 * @return  头像url
	 */
	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public String getBaiduId() {
		return baiduId;
	}

	/**
	 * 获取联系人类型.
	 */
	public int getContactType() {
		return contactType;
	}

	/**
	 * 获取时间戳.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getAlias() {
		return alias;
	}
	public String getNameSortKey() {
		return nameSortKey;
	}

	public int getSortWeight() {
		return sortWeight;
	}
	
	public boolean isGroupManager() {
		return isGroupManager;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * True only for contactType 2 or 3.
	 */
	public boolean isPersonalType() {

		if (contactType == 2 || contactType == 3) {
			return true;
		}
		return false;
	}
	
	/**
	 * Types 5, 6 and 7; since 6 and 7 are also group-like, type 5 is custom but not group-like.
	 */
	public boolean isCustomType() {

	    return (contactType == 5 || contactType == 6 || contactType == 7);
	}

	public boolean isGroupLike() {

		if (contactType == 6 || contactType == 7) {
			return true;
		}
		return false;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setImid(final Long friendId) {
		this.friendId = friendId;
	}

	/**
	 * 设置时间戳.
	 */
	public void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 设置联系人类型.
	 */
	public void setContactType(final int contactType) {
		this.contactType = contactType;
	}

	public void setSortWeight(int sortWeight) {
		this.sortWeight = sortWeight;
	}
	
	public void setTeamId(final Long teamId) {
		this.teamId = teamId;
	}

	/**
	 * The corp a contact belongs to is kept as its team id.
	 */
	public void setCorpId(final long corpId) {
		// Widens the corp id into teamId, replacing any team id set before.
		this.teamId = corpId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public void setNameSortKey(String nameSortKey) {
		this.nameSortKey = nameSortKey;
	}

	/**
	 * 分组字母（拼音首字母，或 "#"、"@"、"*"），即 nameSortKey.
	 */
	public String getSortLetters() {
		return nameSortKey;
	}

	public void setSortLetters(final String sortLetters) {
		this.nameSortKey = sortLetters;
	}

	public void setHeadImageUrl(final String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public void setHeadMd5(final String md5) {
		headMd5 = md5;
	}

	public long getGroupImid() {
		return groupImid;
	}

	public void setGroupImid(final long groupImid) {
		this.groupImid = groupImid;
	}

	public String getGroupHead() {
		return groupHead;
	}

	public void setGroupHead(final String groupHead) {
		this.groupHead = groupHead;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(final String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The "@all members" entry of a group or topic: it carries the group's own id as its id.
	 */
	public boolean isAtAll() {
		// groupImid 100 with friendId 100 gives true, with friendId 101 false. groupImid 0 gives
		// false, so an entry whose group id was never set cannot match, and a null friendId gives
		// false before it would be unboxed.
		return groupImid != 0 && friendId != null && groupImid == friendId;
	}

	public void setSearchKey(final String searchKey) {
		this.searchKey = searchKey;
	}

	public void setBaiduId(final String baiduId) {
		this.baiduId = baiduId;
	}

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * 是否需要置顶.
	 */
	public boolean isFixed() {
		return fixed;
	}
	
	/**
	 * 联系人是否为群主.
	 */
	public boolean isGroupOwner() {
		return isGroupOwner;
	}

	/**
	 * 联系人是否可以点击.
	 */
	public boolean isSelectable() {
		return isSelectable;
	}

	/**
	 * 联系人是否被选中.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/**
	 * 设置群管理员标志.
	 */
	
	public void setGroupManager(final boolean isGroupManager){
		this.isGroupManager = isGroupManager;
	}

	public void setGroupOwner(final boolean isOwner) {
		this.isGroupOwner = isOwner;
	}


	public void setPhoneNum(final String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	public void setSelectable(final boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public void setSelected(final boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 设置TODO的联系人标志.
	 *
	 * @param readyForTodo  boolean
	 */
	public void setReadyForTodo(boolean readyForTodo) {
		this.readyForTodo = readyForTodo;
	}

	@Override
	public String toString() {
		String string = "friendId=" + this.friendId + ","
			+ "teamId="	+ this.teamId + ","
			+ "displayName="	+ this.displayName + ","
			+ "baiduId=" + this.baiduId + ","
			+ "headMd5="	+ this.headMd5 + ","
			+ "isSelected=" + this.isSelected +","
			+ "isSelectable="	+ this.isSelectable +","
			+ "isreadyForTOdo=" + readyForTodo;
		return string;
	}

	/**
	 * createFromParcel and newArray delegate to fromParcel and createArray, which build the same
	 * results.
	 */
	public static final Parcelable.Creator<ContactsSelectSort> CREATOR = new Parcelable.Creator<ContactsSelectSort>() {

		public ContactsSelectSort fromParcel(Parcel in) {
			return new ContactsSelectSort(in);
		}

		public ContactsSelectSort[] createArray(int size) {
			return new ContactsSelectSort[size];
		}

		@Override
		public ContactsSelectSort createFromParcel(Parcel in) {
			return fromParcel(in);
		}

		@Override
		public ContactsSelectSort[] newArray(int size) {
			return createArray(size);
		}
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Null writes only the byte 0; a value writes 1 and then the long. The constructor relies
		// on that byte to decide whether a long follows.
		if (friendId == null) {
			out.writeByte((byte) 0);
		} else {
			out.writeByte((byte) 1);
			out.writeLong(friendId);
		}

		if (teamId == null) {
			out.writeByte((byte) 0);
		} else {
			out.writeByte((byte) 1);
			out.writeLong(teamId);
		}
		out.writeString(displayName);
		out.writeString(baiduId);
		out.writeString(headMd5);
		out.writeString(headImageUrl);
		out.writeInt(contactType);
		out.writeLong(timestamp);
		out.writeString(searchKey);
		// Each flag is written as byte 1 or 0, matching the non-zero test on read.
		out.writeByte((byte) (isSelected ? 1 : 0));
		out.writeByte((byte) (isSelectable ? 1 : 0));
		out.writeByte((byte) (fixed ? 1 : 0));
		out.writeByte((byte) (readyForTodo ? 1 : 0));
		out.writeString(nameSortKey);
		out.writeString(alias);
		out.writeByte((byte) (isGroupManager ? 1 : 0));
		out.writeByte((byte) (isGroupOwner ? 1 : 0));
		out.writeInt(sortWeight);
		out.writeByte((byte) (enabled ? 1 : 0));
		// phoneNum is written last; a new field goes after it here and after the matching read in
		// the constructor.
		out.writeString(phoneNum);
		
	}

	/**
	 * Not parceled, so a copy rebuilt from a parcel has these at false, null and 0.
	 */
	private boolean checked;
	private String pinyin;
	private int memberStatus;
	private int sourceType;

	public boolean isChecked() {
		return checked;
	}

	public String getPinyin() {
		return pinyin;
	}

	public int getMemberStatus() {
		return memberStatus;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

	public int getSourceType() {
		return sourceType;
	}
}
