/*
 * A category row in the eapp list that reports view type 2 to EappViewType. Categories sort by
 * order through ToastUtil.compare and are equal when their classIds match. isCommon looks only at
 * classId 1. isRecommended also needs CorpLogic to report the default corp and the name to be
 * exactly 推荐应用.
 */
package com.baidu.hi.eapp.entity;

import android.support.annotation.NonNull;

import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.utils.ToastUtil;

import java.util.List;

/**
 * eapp的类别
 */
public class EappCategory extends EappViewType implements Comparable{

    @Override
    public int getViewType() {
        return 2;
    }

    private String name;
    private boolean isFirst;
    private int order;
    private int classId;
    private List<Long> agentIds;

    /**
     * 具有公共应用权限
     */
    public boolean isCommon() {
        if (1 == classId) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前是否是发现租户的默认推荐应用
     */
    public boolean isRecommended() {
        // The corp check runs first and short-circuits. So name is read only for the default corp,
        // and must be non-null then or equals throws.
        if (CorpLogic.getInstance().isDefaultCorp() && name.equals("推荐应用")) {
            return true;
        } else {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Long> getAgentIds() {
        return agentIds;
    }

    public void setAgentIds(List<Long> agentIds) {
        this.agentIds = agentIds;
    }

    public void setClassId(int classId){
        this.classId = classId;
    }

    public int getClassId() {
        return classId;
    }

    /**
     * The cast means comparing with anything other than an EappCategory throws ClassCastException;
     * name and classId play no part in ordering.
     */
    @Override
    public int compareTo(@NonNull Object other) {
        EappCategory otherCategory = (EappCategory) other;
        return ToastUtil.compare(order, otherCategory.order);
    }

    /**
     * Only classId decides equality, so two categories with different names, order or agentIds are
     * equal if they share a classId. Other types go to the superclass's equals.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof EappCategory) {
            return ((EappCategory) other).getClassId() == getClassId();
        }
        return super.equals(other);
    };

    @Override
    public String toString() {
        return "EappCategoryEntity{" +
                "name='" + name + '\'' +
                ", isFirst=" + isFirst +
                ", order=" + order +
                ", classId=" + classId +
                ", agentIds=" + agentIds +
                '}';
    }

}
