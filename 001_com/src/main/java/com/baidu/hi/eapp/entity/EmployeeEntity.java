/*
 * Holds one employee's record, with departments, attributes and medals stored as raw JSON strings.
 * It turns them into lists only when a parseAndGet method is called. Department and attribute
 * lists are parsed once and then cached until copyFrom clears them. The medal list is parsed again
 * on every call. Parsing errors are logged and swallowed, so callers get whatever list was held
 * before, never an exception.
 */
package com.baidu.hi.eapp.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseEntity;
import com.baidu.hi.eapp.entity.json.DepartmentJsonEntity;
import com.baidu.hi.eapp.entity.json.EmployeeAttributeJsonEntity;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 文件名： EmployeeEntity.java
 * 功能说明：Employee 实体
 */
public class EmployeeEntity extends BaseEntity {
    private static final String TAG = "EmployeeEntity";
    private long corpId;
    private long uid;
    private String userId;
    private int contact_tree_flag;
    private String name;
    private String departments;
    private String position;
    private String mobile;
    private String email;
    private String cardAvatar;
    //由departments(json格式)解析出的部门列表
    private final List<DepartmentEntity> deptEntities = new ArrayList<>();
    private String attr;
    //由attr(json格式)解析出的属性列表
    private final List<EmployeeAttrEntity> attrEntities;
    private long lm;
    private long dataCode;
    private long localUpdateTime;
    private long status;
    private long order;
    private String medals;
    /**
     * Not final: each medal parse replaces the whole list with the one fastjson returns.
     */
    private List<MedalsEntity> medalsEntities;

    /**
     * Attributes use a copy-on-write list, so code iterating over the returned list does not fail
     * when a later parse clears and refills it.
     */
    public EmployeeEntity() {
        attrEntities = new CopyOnWriteArrayList<>();
        medalsEntities = new ArrayList<>();
    }

    /**
     * Copies name, value, tp and values from each JSON attribute into an EmployeeAttrEntity and
     * skips null array elements.
     */
    private void parseAttr(final String attr) {
        if (!TextUtils.isEmpty(attr)) {
            try {
                List<EmployeeAttributeJsonEntity> attributes = JSON.parseArray(attr, EmployeeAttributeJsonEntity.class);
                if (attributes != null && attributes.size() > 0) {
                    EmployeeAttrEntity attrEntity;
                    // The old entries are cleared only after a non-empty array parses, so "[]" or
                    // bad JSON leaves the previous list unchanged.
                    attrEntities.clear();
                    for (EmployeeAttributeJsonEntity attribute : attributes) {
                        if (attribute != null) {
                            attrEntity = new EmployeeAttrEntity();
                            attrEntity.setName(attribute.getName());
                            attrEntity.setValue(attribute.getValue());
                            attrEntity.setTp(attribute.getTp());
                            attrEntity.setValues(attribute.getValues());
                            attrEntities.add(attrEntity);
                        }
                    }
                    attributes.clear();
                }
            } catch (Exception e) {
                LogUtil.E(TAG ,"parse attr error");
            }
        }
    }

    /**
     * Each department gets the corpId passed in, along with its dept_id and name. Input such as
     * [{"dept_id":5,"name":"A"}] with corpId 9 gives one DepartmentEntity (9, 5, "A").
     */
    private void parseDepartments(final String departments, long corpId) {
        if (!TextUtils.isEmpty(departments)) {
            try {
                List<DepartmentJsonEntity> data = JSON.parseArray(departments, DepartmentJsonEntity.class);
                if ( (data != null) && (data.size() > 0) ) {
                    DepartmentEntity departmentEntity;
                    deptEntities.clear();
                    for (DepartmentJsonEntity department : data ) {
                        if (department != null) {
                            departmentEntity = new DepartmentEntity();
                            departmentEntity.setCorpId(corpId);
                            departmentEntity.setDepartmentId(department.getDept_id());
                            departmentEntity.setDepartmentName(department.getName());
                            deptEntities.add(departmentEntity);
                        }
                    }
                    data.clear();
                }
            } catch (Exception e) {
                LogUtil.E(TAG ,"parse deparments error corpId = " + corpId);
            }
        }
    }

    /**
     * On a parse error the previous list stays; on success it is replaced outright.
     */
    private void parseMedals(final String medals) {
        if (!TextUtils.isEmpty(medals)) {
            try {
                medalsEntities = JSON.parseArray(medals, MedalsEntity.class);
            } catch (Exception e) {
                LogUtil.E(TAG ,"parse medals error");
            }
        }
    }

    /**
     * Copies the scalar fields and the raw JSON strings, but not cardAvatar or contact_tree_flag.
     * A null source changes nothing.
     */
    public void copyFrom(EmployeeEntity source) {
        if (source == null) {
            return;
        }
        setUid(source.getUid());
        setCorpId(source.getCorpId());
        setUserId(source.getUserId());
        setName(source.getName());
        setDepartments(source.getDepartments(), source.getCorpId());
        setPosition(source.getPosition());
        setMobile(source.getMobile());
        setEmail(source.getEmail());
        setAttr(source.getAttr());
        setLm(source.getLm());
        setDataCode(source.getDataCode());
        setLocalUpdateTime(source.getLocalUpdateTime());
        setStatus(source.getStatus());
        setOrder(source.getOrder());
        setMedals(source.getMedals());
        // Clearing the caches after the JSON strings are copied makes the next parseAndGet call
        // parse the new source text rather than return lists from the old one.
        deptEntities.clear();
        attrEntities.clear();
    }

    public String getAttr() {
        return attr;
    }

    public String getCardAvatar() {
        return cardAvatar;
    }

    public int getContact_tree_flag() {
        return contact_tree_flag;
    }

    public long getCorpId() {
        return corpId;
    }

    public long getDataCode() {
        return dataCode;
    }

    public String getDepartments() {
        return departments;
    }

    public String getEmail() {
        return email;
    }

    public long getLm() {
        return lm;
    }

    public long getLocalUpdateTime() {
        return localUpdateTime;
    }

    public String getMedals() {
        return medals;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public long getOrder() {
        return order;
    }

    public String getPosition() {
        return position;
    }

    public long getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 获取部门信息
     * @return List
     */

    public List<DepartmentEntity> parseAndGetDepartmentEntities() {
        // The cache is used whenever it is non-empty, so calling setDepartments alone does not
        // refresh it; only copyFrom clears it. An empty or null departments string returns the
        // current list, which is empty at first.
        if (deptEntities.isEmpty() && !TextUtils.isEmpty(departments)) {
            parseDepartments(departments, corpId);
        }
        return deptEntities;
    }

    /**
     * 解析获取 Attr的
     * @return 数据
     */
    public List<EmployeeAttrEntity> parseAndGetEntities() {
        // Same lazy rule as departments: a later setAttr is not seen while the cached list has
        // entries.
        if (attrEntities.isEmpty() && !TextUtils.isEmpty(attr)) {
            parseAttr(attr);
        }
        return attrEntities;
    }

    /**
     * 解析获取 勋章的
     * @return 数据
     */
    public List<MedalsEntity> parseAndGetMedals() {
        // No cache check, so every call with non-empty medals parses the JSON again; an empty
        // string returns the last parsed list, which is empty at first.
        if (!TextUtils.isEmpty(medals)) {
            parseMedals(medals);
        }
        return medalsEntities;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setCardAvatar(String cardAvatar) {
        this.cardAvatar = cardAvatar;
    }

    public void setContact_tree_flag(int contact_tree_flag) {
        this.contact_tree_flag = contact_tree_flag;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setDataCode(long dataCode) {
        this.dataCode = dataCode;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    /**
     * Only stores the string; the list parse later takes the entity's own corpId, not this
     * argument.
     */
    public void setDepartments(String departments, long corpId) {
        this.departments = departments;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLm(long lm) {
        this.lm = lm;
    }

    public void setLocalUpdateTime(long localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public void setMedals(String medals) {
        this.medals = medals;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
