/*
 * Bean for one row of a contact picker, holding contact ids, names, avatar data, selection flags
 * and the header data of section and group rows. contactType serves both as the contact type and
 * as the row type, so setContactType and setItemType write the same field. As a Parcelable it
 * carries only eight fields: friendId, displayName, baiduId, headMd5, headImageUrl, contactType,
 * timestamp and searchKey. Every other field comes back at its default, with enabled true and the
 * other flags false.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactsSelectAll implements Parcelable {
	/**
	 * Boxed id read and written through getImid and setImid; writeToParcel unboxes it, so it must
	 * be set before the object is parceled.
	 */
	private Long friendId;
	private Long teamId;
	private long groupId;

	private String searchKey;						//搜索关键词
	private String alias;

	private String displayName;						//联系人显示名称
	private String baiduId;

	private String headMd5; //头像的md5
	/**
	 * Also the row type returned by getItemType; changing one changes the other.
	 */
	private int contactType; //联系人类型

	private boolean isSelected; //是否选中
	private boolean isSelectable; //是否可以点中
	private boolean fixed;	//是否固定显示
	private String headImageUrl; //头像的URL
	private long timestamp; //时间戳

	private int totalCount;
	private String groupName;	//分组标题

	private boolean readyForTodo; //好友是否已在todo单中

	private int selectedCount;	//被选次数

	private String extraInfo;	//额外信息
	private int sortWeight;		//排序权重

	public ContactsSelectAll() {

	}

	/**
	 * Reads the eight parceled fields in the exact order writeToParcel writes them; a field added
	 * to one side must be added at the same position on the other, or every later read picks up
	 * the wrong value.
	 */
	ContactsSelectAll(Parcel in) {
		friendId = in.readLong();
		displayName = in.readString();
		baiduId = in.readString();
		headMd5 = in.readString();
		headImageUrl = in.readString();
		contactType = in.readInt();
		timestamp = in.readLong();
		searchKey = in.readString();
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public String getHeadMd5() {
		return headMd5;
	}

	public boolean isReadyForTodo() {
		return readyForTodo;
	}

	public Long getImid() {
		return friendId;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	/**
	 * 获取群Id
	 */
	public Long getTeamId() {
		return teamId;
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

	/**
	 * Starts true and is not parceled, so a copy rebuilt from a parcel is enabled whatever the
	 * sender had.
	 */
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Set through setSortLetters and read through getNameSortKey.
	 */
	private String nameSortKey;

	public String getNameSortKey() {
		return nameSortKey;
	}

	public void setSortLetters(final String sortLetters) {
		this.nameSortKey = sortLetters;
	}

	public int getSortWeight() {
		return sortWeight;
	}

	public String getExtraInfo() {
		return extraInfo;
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

	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setHeadImageUrl(final String headImageUrl) {
		this.headImageUrl = headImageUrl;
	}

	public void setHeadMd5(final String md5) {
		headMd5 = md5;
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
	 * The row type the contact pickers draw (the contact type): 1 a section title, 2 a contact, 4 the
	 * company header, 5 the face-to-face entry, 6 to 8 phone titles, others a group with its count.
	 */
	public int getItemType() {
		return contactType;
	}

	public void setItemType(int itemType) {
		this.contactType = itemType;
	}

	/**
	 * The title a section or group row shows.
	 */
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getGroupId() {
		return groupId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * 是否需要置顶.
	 */
	public boolean isFixed() {
		return fixed;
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

	public void setGroupId(final long groupId) {
		this.groupId = groupId;
	}

	public void setSelectable(final boolean isSelectable) {
		this.isSelectable = isSelectable;
	}

	public void setSelected(final boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		// Covers only the ids, names, head md5 and the three flags; the other fields are left out
		// of the string.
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
	 * createFromParcel and newArray delegate to the fromParcel and createArray helpers, which
	 * build the same results.
	 */
	public static final Parcelable.Creator<ContactsSelectAll> CREATOR = new Parcelable.Creator<ContactsSelectAll>() {

		public ContactsSelectAll fromParcel(Parcel in) {
			return new ContactsSelectAll(in);
		}


		public ContactsSelectAll[] createArray(int size) {
			return new ContactsSelectAll[size];
		}


		@Override
		public ContactsSelectAll createFromParcel(Parcel in) {
			return fromParcel(in);
		}


		@Override
		public ContactsSelectAll[] newArray(int size) {
			return createArray(size);
		}
	};

	/**
	 * Write order is friendId, displayName, baiduId, headMd5, headImageUrl, contactType,
	 * timestamp, searchKey; the parcel constructor reads the same sequence.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(friendId);
		out.writeString(displayName);
		out.writeString(baiduId);
		out.writeString(headMd5);
		out.writeString(headImageUrl);
		out.writeInt(contactType);
		out.writeLong(timestamp);
		out.writeString(searchKey);

	}

	/**
	 * Not written to the parcel, so a parceled copy has these at false, null and 0.
	 */
	private boolean checked;
	private String pinyin;
	private int memberStatus;
	private String phoneNumber;
	private int sourceType;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setMemberStatus(int memberStatus) {
		this.memberStatus = memberStatus;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
