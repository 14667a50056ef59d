/*
 * Holds one contact's profile and works out the names and enterprise details shown for it. Every
 * name getter goes through resolveDisplayName, whose four flags choose among the alias (moniker),
 * the group card name, the employee name, then nickName and baiduId, and which returns "" when
 * nothing is set. The static buildDisplayName applies the same rules through resolveName to values
 * passed in. The enterprise getters (email, phone, title, departments, medals, corp id) look up
 * the employee record for imId in ContactManager only when EappManager reports enterprise mode,
 * and otherwise return "", null or 0. Equality and hashing use imId alone.
 */
package com.baidu.hi.entity;

import android.content.res.Resources;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.EmployeeAttrEntity;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.group.cache.GroupCard;
import com.baidu.hi.utils.StringUtil2;

import java.io.Serializable;
import java.util.List;

/**
 * 好友数据实体.
 */
public class Friend extends UserInfo3 implements Serializable {
    /**
     * getHeadMd5Parts splits this on "." and accepts only a result of exactly two parts.
     */
    public String headMd5;
    public boolean badHead;
    public String nickName;
    public String moniker;
    public String name;
    public String personalComment;
    public String birthday;
    public String personalDescription;
    public int gender;
    public int status;
    /**
     * Stays -1 until a terminal type is assigned; getTerminalType returns it as is.
     */
    public int terminalType = -1;
    /**
     * isAddForbidden and isIdentityValidated test this against 1, so the default of 2 counts as
     * not validated.
     */
    public int validated = 2;
    /**
     * Returned by getInfoVersion, so 0 here means the basic profile has no version yet.
     */
    public int timestamp;
    public long teamId;
    /**
     * The only field that equals and hashCode compare, and the key for every employee lookup in
     * this class.
     */
    public long imId;
    public String baiduId;
    public String displayName;
    public boolean latestFlag = false;
    public String remark;
    public int flags = 0;
    public long lastChangeTime = 0;
    public long lastSyncTime = 0;
    public long msgReadId = 0;
    public long msgReadSbmi = 0;
    public int sortIndex;
    /**
     * Starts at -1 and is only printed by toString, as psp_status.
     */
    public int pspStatus = -1;
    public int rank;
    public int position;
    public boolean hidden = false;
    public ContactTag contactTag;

    /** Avatar url, empty until the profile is loaded. */
    public String avatar;

    /** Title of the friend's card when it is shared; an unset title shares as "". */
    public String shareTitle;

    /**
     * Plain holders read and written through their getters and setters; no other logic here uses
     * them.
     */
    private long extraIdOne = 0;
    private long extraIdTwo = 0;
    private long extraIdThree = 0;
    public int extraCount = 0;

    /**
     * Being transient, it is dropped when a Friend is serialized, so a deserialized copy has no
     * group card until setGroupMember is called again, and getPreferredName then falls through to
     * the employee name.
     */
    private transient GroupCard groupMember;
    /**
     * isCorpMember is true only for the value 1.
     */
    private int corpRelation;

    /**
     * isIdentityValidated needs this to be 1 together with validated being 1.
     */
    private int identity;

    /**
     * Only read by getFriendeeRelation and toString, where it prints as friend_relation.
     */
    private int friendeeRelation;

    /**
     * 获取员工所属机构的id, 无员工信息时为0.
     */
    private long loadCorpId() {
        // Outside enterprise mode no lookup is made, and 0 comes back both then and when no
        // employee record exists; isCorpContact and getOrganizationName pass that 0 on unchanged.
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().loadEmployee(this.imId);
            if (employeeEntity != null) {
                return employeeEntity.getCorpId();
            }
        }
        return 0;
    }

    /**
     * Status starts at 6, outside the 1–3 range that isOnline accepts, so a new Friend reads as
     * offline.
     */
    public Friend() {
        this.status = 6;
    }

    public Friend(long imId) {
        this.imId = imId;
        this.status = 6;
    }

    /**
     * With flags (alias, profile, no reverse, no entrust) the order is moniker, empName, the
     * stored employee name in enterprise mode, nickname, then baiduId; entrustName is never
     * returned. Example: moniker "", empName "x" gives "x"; every value empty gives "".
     */
    public static String buildDisplayName(long imId, String moniker, String empName, String entrustName, String nickname, String baiduId) {
        return resolveName(imId, moniker, empName, entrustName, nickname, baiduId,
            true, true, false, false);
    }

    /**
     * A candidate counts only when it is non-null and non-empty. aliasPriority enables the
     * moniker, preferFullNameOverAlias enables entrustName and profilePriority enables the
     * employee names. reversePriority moves the profile names ahead of entrustName and the
     * moniker. nickname and baiduId are always the last fallbacks, whatever the flags.
     */
    private static String resolveName(long imId, String moniker, String empName, String entrustName, String nickname, String baiduId,
                                      boolean aliasPriority, boolean profilePriority, boolean reversePriority, boolean preferFullNameOverAlias) {

        if (!reversePriority) {
            // 备注
            if (aliasPriority && null != moniker && 0 < moniker.length()) {
                return moniker;
            }

            // 企业备注名
            if (preferFullNameOverAlias && null != entrustName && 0 < entrustName.length()) {
                return entrustName;
            }

            // The empName passed in wins over the employee record, so the caller can supply a name
            // without a ContactManager lookup.
            if (profilePriority) {
                if (null != empName && 0 < empName.length()) {
                    return empName;
                }

                // 员工姓名
                if (EappManager.getInstance().isEnterpriseMode()) {
                    EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
                    if (null != employeeEntity && null != employeeEntity.getName() && 0 < employeeEntity.getName().length()) {
                        return employeeEntity.getName();
                    }
                }
            }
        }
        // 姓名优先
        else {
            if (profilePriority) {
                if (null != empName && 0 < empName.length()) {
                    return empName;
                }

                // 员工姓名
                if (EappManager.getInstance().isEnterpriseMode()) {
                    EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
                    if (null != employeeEntity && null != employeeEntity.getName() && 0 < employeeEntity.getName().length()) {
                        return employeeEntity.getName();
                    }
                }
            }

            // 企业备注名
            if (preferFullNameOverAlias && null != entrustName && 0 < entrustName.length()) {
                return entrustName;
            }

            // 备注
            if (aliasPriority && null != moniker && 0 < moniker.length()) {
                return moniker;
            }
        }

        // 昵称
        if (null != nickname && 0 < nickname.length()) {
            return nickname;
        }

        // 百度号
        if (null != baiduId && 0 < baiduId.length()) {
            return baiduId;
        }

        // Returns "" rather than null, so callers can use the result without a null check.
        return "";
    }

    /**
     * Follows the same order as resolveName but reads this object's fields. The group card name
     * takes entrustName's place, and the employee name comes only from the ContactManager record,
     * since there is no empName argument.
     */
    private String resolveDisplayName(boolean aliasPriority, boolean profilePriority, boolean reversePriority, boolean preferFullNameOverAlias) {
        if (!reversePriority) {
            // 备注
            if (aliasPriority && null != this.moniker && 0 < this.moniker.length()) {
                return this.moniker;
            }
            //群员名字
            if (preferFullNameOverAlias && null != this.getGroupMember() && null != this.getGroupMember().name && 0 < this.getGroupMember().name.length()) {
                return this.getGroupMember().name;
            }
            // 员工姓名
            if (profilePriority && EappManager.getInstance().isEnterpriseMode()) {
                EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
                if (null != employeeEntity && null != employeeEntity.getName() && 0 < employeeEntity.getName().length()) {
                    return employeeEntity.getName();
                }
            }
        }
        // 姓名优先
        else {
            // 员工姓名
            if (profilePriority && EappManager.getInstance().isEnterpriseMode()) {
                EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
                if (null != employeeEntity && null != employeeEntity.getName() && 0 < employeeEntity.getName().length()) {
                    return employeeEntity.getName();
                }
            }
            //群员名字
            if (preferFullNameOverAlias && null != this.getGroupMember() && null != this.getGroupMember().name && 0 < this.getGroupMember().name.length()) {
                return this.getGroupMember().name;
            }
            // 备注
            if (aliasPriority && null != this.moniker && 0 < this.moniker.length()) {
                return this.moniker;
            }
        }

        // 昵称
        if (null != this.nickName && 0 < this.nickName.length()) {
            return this.nickName;
        }

        // 百度号
        if (null != this.baiduId && 0 < this.baiduId.length()) {
            return this.baiduId;
        }

        return "";
    }

    @Override
    public String getTitleText() {
        // A null shareTitle is turned into "" so the shared card never shows null.
        return shareTitle == null ? "" : shareTitle;
    }

    @Override
    public String getSummary() {
        // Order is moniker, employee name, nickName, baiduId; the group card name is skipped.
        return resolveDisplayName(true, true, false, false);
    }

    /**
     * Alias, group card name, employee name, nickname, then baiduId; "" when none is set.
     */
    public String getDisplayName() {
        // Through getPreferredName, this and that method are the only name getters here that
        // consider the group card name.
        return getPreferredName();
    }

    /**
     * Alias, employee name, nickname, then baiduId.
     */
    public String getShowName() {
        // Same result as getSummary.
        return getSummary();
    }

    /**
     * The name without the alias: employee name, nickname, then baiduId.
     */
    public String getName() {
        // Same result as getNameWithoutAlias.
        return getNameWithoutAlias();
    }

    public String getHeadMd5() {
        return headMd5;
    }

    public String getHeadUrl() {
        return avatar;
    }

    public long getExtraIdOne() {
        return extraIdOne;
    }

    public long getExtraIdTwo() {
        return extraIdTwo;
    }

    public long getExtraIdThree() {
        return extraIdThree;
    }

    GroupCard getGroupMember() {
        return groupMember;
    }

    public boolean isCorpMember() {
        return (corpRelation == 1);
    }

    public boolean isCorpContact() {
        // Passes 0 when not in enterprise mode or when no employee record exists.
        return EappManager.getInstance().isCurrentCorp(loadCorpId());
    }

    public int getIdentity() {
        return identity;
    }

    /**
     * 优先显示备注，群名片，员工姓名，昵称，百度号
     */
    public String getPreferredName() {
        // Example: moniker null and group card name "g" gives "g", even when an employee name
        // exists.
        return resolveDisplayName(true, true, false, true);
    }

    /**
     * 优先显示员工姓名，备注，昵称，百度号
     */
    public String getShortName() {
        // reversePriority puts the employee name ahead of the moniker. Example: employee name "e"
        // and moniker "m" give "e" in enterprise mode and "m" outside it.
        return resolveDisplayName(true, true, true, false);
    }

    /**
     * 获取联系人的名字, 不带备注.
     *
     * @return 员工姓名 > 昵称 > 百度号
     */
    public String getNameWithoutAlias() {
        // With aliasPriority false the moniker is never returned, whatever its value.
        return resolveDisplayName(false, true, true, false);
    }

    /**
     * 获取联系人的名字: 昵称 > 百度号.
     */
    public String getRawName() {
        // With every flag false only nickName and baiduId are tried. Unlike getUsername, this
        // gives "" when both are empty.
        return resolveDisplayName(false, false, false, false);
    }

    /**
     * 获得员工名字.
     */
    public String getEmployeeName() {
        // The record's name is returned as it is, without the empty check the name resolvers
        // apply.
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity) {
                return employeeEntity.getName();
            }else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获得部门名字.
     */
    public String getDepartmentName() {
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            // Only the first department in the parsed list is used.
            if (null != employeeEntity && null != employeeEntity.parseAndGetDepartmentEntities() && 0 < employeeEntity.parseAndGetDepartmentEntities().size()) {
                DepartmentEntity departmentEntity = employeeEntity.parseAndGetDepartmentEntities().get(0);
                if (null != departmentEntity) {
                    return departmentEntity.getDepartmentName();
                }
            }
        } else {
            return "";
        }
        // Reached in enterprise mode when there is no record, no departments, or a null first
        // entry.
        return "";
    }

    /**
     * 获得职位.
     */
    public String getTitle() {
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity && employeeEntity.parseAndGetEntities() != null
                    && 0 < employeeEntity.parseAndGetEntities().size()) {

                // Returns the first value of the first tp-2 attribute that has at least one value;
                // tp-2 entries with a null or empty value array are skipped, so a later one can
                // supply the title.
                for (EmployeeAttrEntity entity : employeeEntity.parseAndGetEntities()) {
                    if (entity != null && entity.getTp() == 2) {
                        if (entity.getValues() == null || entity.getValues().length <= 0) {
                            continue;
                        }

                        return entity.getValues()[0];
                    }
                }
            }
        } else {
            return "";
        }
        return "";
    }

    //获得部门
    public List<DepartmentEntity> getDepartments() {
        // Gives null rather than an empty list when not in enterprise mode or when no record
        // exists, so callers must check for null.
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity) {
                return employeeEntity.parseAndGetDepartmentEntities();
            }
        } else {
            return null;
        }
        return null;
    }

    //获得员工属性
    public List<EmployeeAttrEntity> getAttributes() {
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity) {
                return employeeEntity.parseAndGetEntities();
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * 获取勋章信息列表
     */
    public List<MedalsEntity> getMedals() {
        // As with getDepartments, null stands for both "not enterprise mode" and "no employee
        // record".
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity) {
                return employeeEntity.parseAndGetMedals();
            }
        }
        return null;
    }

    /**
     * 判断当前好友是否是员工
     *
     * @return true if 员工信息不为空 and uid不为0, false if 员工信息为空 or uid为0
     */
    public boolean isEmployee() {
        // Looks the record up whatever the mode; a record whose uid is 0 counts as not an
        // employee.
        EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
        if (null != employeeEntity && 0 != employeeEntity.getUid()) {
            return true;
        } else {
            return false;
        }
    }

    public int getTerminalType() {
        return terminalType;
    }

    public boolean isIdentityValidated() {
        if (1 == identity && 1 == validated) {
            return true;
        } else {
            return false;
        }
    }

    public String[] getHeadMd5Parts() {
        String[] parts = null;
        // split takes a regex, so the dot is escaped to match a literal ".". Example: "abc.png"
        // gives ["abc", "png"]; "abc" gives one part and so null; "abc." also gives null, because
        // split drops trailing empty strings. An empty headMd5 gives null as well.
        if (!TextUtils.isEmpty(headMd5)) {
            parts = headMd5.split("\\.");
        }
        if (parts != null && parts.length != 2) {
            return null;
        }
        return parts;
    }

    public void setGroupMember(GroupCard groupMember) {
        this.groupMember = groupMember;
    }

    public void setExtraIdOne(long extraIdOne) {
        this.extraIdOne = extraIdOne;
    }

    public void setExtraIdTwo(long extraIdTwo) {
        this.extraIdTwo = extraIdTwo;
    }

    public void setExtraIdThree(long extraIdThree) {
        this.extraIdThree = extraIdThree;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    @Override
    public boolean equals(Object lhs) {
        // Only imId is compared, so two Friends with different names but the same imId are equal
        // in sets and list lookups.
        if (!(lhs instanceof Friend)) {
            return false;
        }
        Friend e = (Friend) lhs;
        return imId == e.imId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of imId into the low ones, so equal imIds give equal hashes, as
        // equals requires.
        return (int) (imId ^ (imId >>> 32));
    }

    public int getChatType() {
        return 1;
    }

    public long getCorpId() {
        // Reads through getEmployee, whereas loadCorpId reads through loadEmployee; both give 0
        // outside enterprise mode or when no record exists.
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity) {
                return employeeEntity.getCorpId();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public int getCorpRelation() {
        return corpRelation;
    }

    public String getEmail() {
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            // An email that StringUtil2.isNotEmpty rejects becomes "".
            if (null != employeeEntity && StringUtil2.isNotEmpty(employeeEntity.getEmail())) {
                return employeeEntity.getEmail();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The phone is the employee's mobile, so its type is the system's mobile label; "" without a
     * phone.
     */
    public String getPhoneType() {
        // Depends on getPhone, so outside enterprise mode this also gives "". The label comes from
        // the system Resources, not the app's resources.
        if (TextUtils.isEmpty(getPhone())) {
            return "";
        }
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(Resources.getSystem(),
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null).toString();
    }

    /**
     * Name of the corp the employee belongs to; "" when it is not known.
     */
    public String getOrganizationName() {
        // When loadCorpId gives 0, that 0 is what CorpLogic is asked to look up.
        CorpEntity corp = CorpLogic.getInstance().getCorpById(loadCorpId());
        if (corp != null && corp.getCorpName() != null) {
            return corp.getCorpName();
        }
        return "";
    }

    /**
     * A friend already stored as validated can't be added again.
     */
    public boolean isAddForbidden() {
        // Reads the validated field alone; identity is not considered.
        return validated == 1;
    }

    /** Version of the basic profile; 0 until it has been fetched. */
    public int getInfoVersion() {
        return timestamp;
    }

    /** Version of the second profile page; a plain friend holds none. */
    public int getExtInfoVersion() {
        return 0;
    }

    /**
     * Description and thumbnail of the friend's shared card: the personal comment and the avatar.
     */
    public String[] getShareInfo() {
        // Element 0 is the description and element 1 the thumbnail; null fields become "" so the
        // array never holds null.
        return new String[]{personalComment == null ? "" : personalComment, avatar == null ? "" : avatar};
    }

    public int getFriendeeRelation() {
        return friendeeRelation;
    }

    @Override
    public long getImid() {
        return this.imId;
    }

    public String getPhone() {
        if (EappManager.getInstance().isEnterpriseMode()) {
            EmployeeEntity employeeEntity = ContactManager.getInstance().getEmployee(imId);
            if (null != employeeEntity && StringUtil2.isNotEmpty(employeeEntity.getMobile())) {
                return employeeEntity.getMobile();
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public int getStatus() {
        return status;
    }

    public String getUsername() {
        // An empty or null nickName falls back to baiduId, which is returned even when it is null.
        if (null != nickName && !nickName.isEmpty()) {
            return nickName;
        }else {
            return baiduId;
        }
    }

    public boolean isOnline() {
        // Only status values 1, 2 and 3 count as online; any other value, including the
        // constructor's 6, means offline.
        if (this.status == 1 || this.status == 2 || this.status == 3) {
            return true;
        }
        return false;
    }

    public void setCorpRelation(int corpRelation) {
        this.corpRelation = corpRelation;
    }

    public void setFriendeeRelation(int friendeeRelation) {
        this.friendeeRelation = friendeeRelation;
    }

    @Override
    public String toString() {
        // avatar, remark, shareTitle, contactTag, corpRelation and the extra ids are left out of
        // this text.
        return "Friends [imId=" + imId + ", teamId=" + teamId + ", identity=" + identity + ", timestamp="
                + timestamp + ", validated=" + validated + ", baiduId=" + baiduId + ", nickName=" + nickName + ", monickerName=" + moniker
                + ", name=" + name + ", personalComment=" + personalComment + ", headMd5=" + headMd5 + ", badHead="
                + badHead + ", birthday=" + birthday + ", personalDescription=" + personalDescription + ", gender=" + gender
                + ", status=" + status + ", ternimalType=" + terminalType + ", displayName=" + displayName + ", getLatest="
                + latestFlag + ", psp_status=" + pspStatus + ", friend_relation=" + friendeeRelation + "]";
    }
}
