/*
 * Carries a short summary of one app entry as a fastjson bean: ids, logo, ordering and category
 * numbers, plus the new flag. @JSONField binds that flag to the JSON key new because new is a Java
 * keyword. Every accessor stores or returns its field unchanged, except getIs_new, which turns the
 * flag into a number.
 */
package com.baidu.hi.eapp.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

public class EappAndPublicComplexOutlineJsonEntity extends BaseEntity {
    private long agent_id;
    private long puid;
    private long lm;
    private long corp_id;
    @JSONField(name = "new")
    private boolean isNew;
    private String logo;
    private int order;
    private int class_id;
    private int spec_class_id;
    private int type;

    public int getClass_id() {
        return class_id;
    }

    public long getCorp_id() {
        return corp_id;
    }

    public long getAgent_id() {
        return agent_id;
    }

    /**
     * Returns 1 for true and 0 for false. It has a getter but no setter, so fastjson writes it out
     * as is_new next to new but ignores an is_new key when parsing.
     */
    public int getIs_new() {
        return isNew() ? 1 : 0;
    }

    public long getLm() {
        return lm;
    }

    public String getLogo() {
        return logo;
    }

    public int getOrder() {
        return order;
    }

    public long getPuid() {
        return puid;
    }

    public int getSpec_class_id() {
        return spec_class_id;
    }

    public int getType() {
        return type;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setAgent_id(final long agent_id) {
        this.agent_id = agent_id;
    }

    public void setClass_id(final int class_id) {
        this.class_id = class_id;
    }

    public void setCorp_id(final long corp_id) {
        this.corp_id = corp_id;
    }

    public void setLm(final long lm) {
        this.lm = lm;
    }

    public void setLogo(final String logo) {
        this.logo = logo;
    }

    public void setNew(final boolean aNew) {
        isNew = aNew;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public void setPuid(final long puid) {
        this.puid = puid;
    }

    public void setSpec_class_id(final int spec_class_id) {
        this.spec_class_id = spec_class_id;
    }

    public void setType(final int type) {
        this.type = type;
    }
}
