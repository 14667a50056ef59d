/*
 * Holds the options for a selection screen and carries them between Android components as a
 * Parcelable. Callers fill it through the setters and addExclude. writeToParcel then writes a
 * fixed sequence of fields, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order. The two must stay in step, or every later value is read from the wrong bytes.
 * Some setters store fields outside that sequence, so a copy rebuilt from a parcel holds only
 * their defaults.
 */
package com.baidu.hi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectParameters implements Parcelable {
    private int mode;
    private int selectType;
    /**
     * Only the Parcel constructor assigns these two maps, so a freshly constructed instance holds
     * null in both and writeToParcel writes them as they stand.
     */
    private Map<Integer, List<Long>> selectedIds;
    private Map<Integer, List<Long>> forbiddenIds;
    private int maxCount;
    private String title;
    private boolean includeSelf = true;             //包含自己
    private boolean singleChoice = false;           //单选
    private boolean multiSelect = false;            //多选
    private long fromId;
    private String remark;
    private List<Long> selectedUids;
    /**
     * Starts as an empty list so addExclude can append without a null check; the Parcel
     * constructor replaces it with a new list.
     */
    private List<ExcludeEntity> excludes = new ArrayList<>(); //排除对象

    private Map<Long, String> vipPersonName;             //vip 对应 name

    private boolean includeGroups = true;           //列出群
    private boolean includeTopics = true;           //列出多人会话
    private boolean filterOnline = false;           //只列在线
    private String headerText;
    private int roleLimit;                          //可选角色限制
    private boolean supportFileHelper = false;      //列出文件助手
    // Set by the web app picker and handed on to the select screen.
    private int dataType;
    private boolean returnResult;
    private boolean fromWebApp;
    private String userId;
    /**
     * These three start empty, and the Parcel constructor appends into these same instances; their
     * setters replace the instance instead.
     */
    private List<Long> skipChatIds = new ArrayList<>();
    private Map<Long, String> skipIds = new HashMap<>();
    private List<Integer> selectCorpFriends = new ArrayList<>();

    public SelectParameters() {

    }

    SelectParameters(Parcel in) {
        mode = in.readInt();
        selectType = in.readInt();
        selectedIds = in.readHashMap(Map.class.getClassLoader());
        forbiddenIds = in.readHashMap(Map.class.getClassLoader());
        maxCount = in.readInt();
        title = in.readString();
        // includeSelf travels as 1 or 0, and any byte other than 1 reads as false.
        includeSelf = in.readByte() == 1 ? true : false;
        // The byte compared here must match what writeToParcel writes for true; for example, a
        // stored false arrives as 3, which is not 2, so singleChoice becomes false.
        singleChoice = in.readByte() == 2 ? true : false;
        multiSelect = in.readByte() == 4 ? true : false;
        fromId = in.readLong();
        // A new list is filled through ExcludeEntity.CREATOR in the order writeTypedList wrote the
        // entries.
        excludes = new ArrayList<>();
        in.readTypedList(excludes, ExcludeEntity.CREATOR);
        remark = in.readString();

        // These two fields have no initial value, and readList and readMap fill a given container
        // rather than return one, so fresh containers are made first.
        selectedUids = new ArrayList<>();
        vipPersonName = new HashMap<>();
        in.readList(selectedUids, Long.class.getClassLoader());
        in.readMap(vipPersonName, HashMap.class.getClassLoader());
        roleLimit = in.readInt();
        supportFileHelper = in.readByte() == 1;
        dataType = in.readInt();
        returnResult = in.readByte() == 1;
        fromWebApp = in.readByte() == 1;
        userId = in.readString();
        // The containers created at field declaration are still empty here, because field
        // initializers run before this constructor body.
        in.readList(skipChatIds, Long.class.getClassLoader());
        in.readMap(skipIds, HashMap.class.getClassLoader());
        in.readList(selectCorpFriends, Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static field to rebuild instances: createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array whose slots are all null.
     */
    public static final Creator<SelectParameters> CREATOR = new Creator<SelectParameters>() {
        @Override
        public SelectParameters[] newArray(int size) {
            return new SelectParameters[size];
        }

        @Override
        public SelectParameters createFromParcel(Parcel in) {
            return new SelectParameters(in) ;
        } ;
    } ;

    public int getMaxCount() {
        return maxCount;
    }

    public boolean isIncludeSelf() {
        return includeSelf;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public String getRemark() {
        return remark;
    }

    public List<Long> getSelectedUids() {
        return selectedUids;
    }

    public Map<Long, String> getVipPersonName() {
        return vipPersonName;
    }

    public List<ExcludeEntity> getExcludes() {
        return excludes;
    }

    /**
     * choiceMode, commentEnabled and shareMode have setters but no getters in this class, and
     * writeToParcel does not write them.
     */
    private int choiceMode;                         //选择方式
    private boolean commentEnabled;                 //可附留言

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }

    private boolean shareMode;                      //分享选择

    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    public boolean isIncludeGroups() {
        return includeGroups;
    }

    public boolean isIncludeTopics() {
        return includeTopics;
    }

    public boolean isFilterOnline() {
        return filterOnline;
    }

    public String getHeaderText() {
        return headerText;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setIncludeSelf(boolean includeSelf) {
        this.includeSelf = includeSelf;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public void setSelectedUids(List<Long> selectedUids) {
        this.selectedUids = selectedUids;
    }

    /**
     * Appends one entry and returns this so calls can be chained, as in addExclude(1,
     * 42L).addExclude(2, 7L), which leaves two entries; nothing checks for an existing pair, so a
     * repeated call adds a duplicate.
     */
    public SelectParameters addExclude(int chatType, long excludeId) {
        ExcludeEntity excludeEntity = new ExcludeEntity(chatType, excludeId);
        excludes.add(excludeEntity);
        return this;
    }

    /**
     * Returns 0 because nothing written into the parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setRoleLimit(int roleLimit) {
        this.roleLimit = roleLimit;
    }

    public void setSupportFileHelper(boolean supportFileHelper) {
        this.supportFileHelper = supportFileHelper;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setReturnResult(boolean returnResult) {
        this.returnResult = returnResult;
    }

    public void setFromWebApp(boolean fromWebApp) {
        this.fromWebApp = fromWebApp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSkipChatIds(List<Long> skipChatIds) {
        this.skipChatIds = skipChatIds;
    }

    public void setSkipIds(Map<Long, String> skipIds) {
        this.skipIds = skipIds;
    }

    public void setSelectCorpFriends(List<Integer> selectCorpFriends) {
        this.selectCorpFriends = selectCorpFriends;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getFromId() {
        return fromId;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The select screens hand a pick straight back to the opener's callback while these are 1.
     * No opener changes them; the opener's mode is another setting.
     */
    private final int selectMode = 1;
    private final int functionType = 1;

    /**
     * Returns 1 on every call, because selectMode is final and initialized to 1; getFunctionType
     * does the same for functionType.
     */
    public int getSelectMode() {
        return selectMode;
    }

    public int getFunctionType() {
        return functionType;
    }

    public String getTitle() {
        return title;
    }

    public void setVipPersonName(Map<Long, String> vipPersonName) {
        this.vipPersonName = vipPersonName;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    /**
     * filterType and the source chat pair have no getter in this class and are not written by
     * writeToParcel.
     */
    private int filterType;                         //过滤方式
    private int fromChatType;                       //来源会话类型
    private long fromChatId;                        //来源会话id

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Stores the chat type and the chat id together, so the two always come from the same call.
     */
    public void setFromChat(int fromChatType, long fromChatId) {
        this.fromChatType = fromChatType;
        this.fromChatId = fromChatId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * flags is not used. A new field needs a write appended here and the matching read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(selectType);
        dest.writeMap(selectedIds);
        dest.writeMap(forbiddenIds);
        dest.writeInt(maxCount);
        dest.writeString(title);
        dest.writeByte((byte) (includeSelf ? 1 : 0));
        // Each flag has its own pair of bytes: singleChoice writes 2 or 3 and multiSelect writes 4
        // or 5. For example, multiSelect false writes 5, which the reader compares with 4 and
        // turns back into false.
        dest.writeByte((byte) (singleChoice ? 2 : 3));
        dest.writeByte((byte) (multiSelect ? 4 : 5));
        dest.writeLong(fromId);
        // writeTypedList calls each entry's writeToParcel, which writes the int chatType and then
        // the long excludeId.
        dest.writeTypedList(excludes);
        dest.writeString(remark);

        dest.writeList(selectedUids);
        dest.writeMap(vipPersonName);
        dest.writeInt(roleLimit);
        dest.writeByte((byte) (supportFileHelper ? 1 : 0));
        dest.writeInt(dataType);
        dest.writeByte((byte) (returnResult ? 1 : 0));
        dest.writeByte((byte) (fromWebApp ? 1 : 0));
        dest.writeString(userId);
        dest.writeList(skipChatIds);
        dest.writeMap(skipIds);
        dest.writeList(selectCorpFriends);
    }

    /**
     * exclude 排除实体
     */
    public static class ExcludeEntity implements Parcelable {
        /**
         * Pairs a chat type with an id to leave out; both fields are final, so an entry does not
         * change after construction.
         */
        public final int chatType;
        public final long excludeId;

        ExcludeEntity(int chatType, long excludeId) {
            this.chatType = chatType;
            this.excludeId = excludeId;
        }

        /**
         * Reads chatType and then excludeId, the order in which writeToParcel writes them.
         */
        ExcludeEntity(Parcel in) {
            chatType = in.readInt();
            excludeId = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(chatType);
            dest.writeLong(excludeId);
        }

        public static final Creator<ExcludeEntity> CREATOR = new Creator<ExcludeEntity>() {
            @Override
            public ExcludeEntity[] newArray(int size) {
                return new ExcludeEntity[size];
            }

            @Override
            public ExcludeEntity createFromParcel(Parcel in) {
                return new ExcludeEntity(in) ;
            } ;
        } ;

        @Override
        public boolean equals(Object o) {
            // Two entries are equal when both chatType and excludeId match, so contains or remove
            // on the excludes list finds an entry by value; for example, (1, 5) equals another (1,
            // 5) but not (2, 5).
            return o instanceof ExcludeEntity && this.chatType == ((ExcludeEntity) o).chatType && this.excludeId == ((ExcludeEntity) o).excludeId;
        }
    }

}
