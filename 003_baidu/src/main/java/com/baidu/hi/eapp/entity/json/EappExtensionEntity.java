/*
 * Maps one extension entry of an app from JSON: the owning agent id, an extension id and point, an
 * ext_args object parsed into the nested ExtArgs type, and integer query and function codes.
 * @JSONField renames the snake_case keys to camelCase fields, while the three menu fields take
 * their keys from their accessor names. Both classes are mutable beans whose accessors store and
 * return values unchanged.
 */
package com.baidu.hi.eapp.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class EappExtensionEntity extends BaseEntity {

    //应用的id号
    @JSONField(name = "agent_id")
    private long agentId;
    @JSONField(name = "ext_id")
    private String extId;
    @JSONField(name = "ext_point")
    private String extPoint;
    /**
     * The whole ext_args object becomes one ExtArgs instance. A missing key leaves this null, so
     * callers of getExtArgs must check it.
     */
    @JSONField(name = "ext_args")
    private ExtArgs extArgs;
    @JSONField(name = "ext_query")
    private int extQuery;
    /**
     * ext_func and ext_funcs are read independently, and nothing here keeps the single code and
     * the list in agreement. If either key is absent, its field stays 0 or null.
     */
    @JSONField(name = "ext_func")
    private int extFunc;
    @JSONField(name = "ext_funcs")
    private List<Integer> extFuncs;
    /**
     * These three fields have no annotation, so fastjson uses the names from their accessors as
     * JSON keys: menuDesc, menuEffect and menuEnable.
     */
    private String menuDesc;
    private String menuEffect;
    private boolean menuEnable;

    public long getAgentId() {
        return agentId;
    }

    public ExtArgs getExtArgs() {
        return extArgs;
    }

    public int getExtFunc() {
        return extFunc;
    }

    public List<Integer> getExtFuncs() {
        return extFuncs;
    }

    public String getExtId() {
        return extId;
    }

    public String getExtPoint() {
        return extPoint;
    }

    public int getExtQuery() {
        return extQuery;
    }

    public String getMenuDesc() {
        return menuDesc;
    }

    public String getMenuEffect() {
        return menuEffect;
    }

    /**
     * This boolean getter uses the get prefix instead of is; fastjson accepts either, so the
     * property is still menuEnable.
     */
    public boolean getMenuEnable() {
        return menuEnable;
    }

    public void setAgentId(final long agentId) {
        this.agentId = agentId;
    }

    public void setExtArgs(final ExtArgs extArgs) {
        this.extArgs = extArgs;
    }

    public void setExtFunc(final int extFunc) {
        this.extFunc = extFunc;
    }

    public void setExtFuncs(final List<Integer> extFuncs) {
        this.extFuncs = extFuncs;
    }

    public void setExtId(final String extId) {
        this.extId = extId;
    }

    public void setExtPoint(final String extPoint) {
        this.extPoint = extPoint;
    }

    public void setExtQuery(final int extQuery) {
        this.extQuery = extQuery;
    }

    public void setMenuDesc(final String menuDesc) {
        this.menuDesc = menuDesc;
    }

    public void setMenuEffect(final String menuEffect) {
        this.menuEffect = menuEffect;
    }

    public void setMenuEnable(final boolean menuEnable) {
        this.menuEnable = menuEnable;
    }

    /**
     * Holds the fields of ext_args. The keys i18n_name, i18n_desc and action_url are renamed to
     * camelCase fields, and the rest match by name. Because the class is static, the parser can
     * build it without an outer instance.
     */
    public static class ExtArgs extends BaseEntity implements Serializable{
        private String name;
        private String desc;
        private String scope;
        private int display;
        @JSONField(name = "i18n_name")
        private String i18nName;
        @JSONField(name = "i18n_desc")
        private String i18nDesc;
        @JSONField(name = "action_url")
        private String actionUrl;
        private String icon;
        /**
         * display and order are ints, so they parse as 0 when their keys are absent.
         */
        private int order;

        public String getActionUrl() {
            return actionUrl;
        }

        public String getDesc() {
            return desc;
        }

        public int getDisplay() {
            return display;
        }

        public String getI18nDesc() {
            return i18nDesc;
        }

        public String getI18nName() {
            return i18nName;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public int getOrder() {
            return order;
        }

        public String getScope() {
            return scope;
        }

        public void setActionUrl(final String actionUrl) {
            this.actionUrl = actionUrl;
        }

        public void setDesc(final String desc) {
            this.desc = desc;
        }

        public void setDisplay(final int display) {
            this.display = display;
        }

        public void setI18nDesc(final String i18nDesc) {
            this.i18nDesc = i18nDesc;
        }

        public void setI18nName(final String i18nName) {
            this.i18nName = i18nName;
        }

        public void setIcon(final String icon) {
            this.icon = icon;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public void setOrder(final int order) {
            this.order = order;
        }

        public void setScope(final String scope) {
            this.scope = scope;
        }
    }

}
