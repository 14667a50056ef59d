/*
 * Holds one app installed in a group, identified by the pair of group id and agent id, with its
 * display, URL and read-state fields and a list of Extension entries that each carry an
 * ExtensionArgs. Extensions arrive as a JSON array through setExtensionString. It parses them with
 * fastjson and stamps each one with this app's current gid and agent_id, so setGid and setAgent_id
 * have to run first. getExtensionString writes the list back out. The lookup methods filter that
 * list by extension point, ignoring case, and narrow it by args order or by a supported message
 * type; equals and hashCode look only at gid and agent_id.
 */
package com.baidu.hi.group.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupApp extends BaseEntity{

    private static final String TAG = GroupApp.class.getSimpleName();

    /**
     * Together with gid this is the whole identity used by equals and hashCode, and it is copied
     * onto every extension parsed by setExtensionString.
     */
    private int agent_id;
    private long robot_imid;
    private String name;
    private String logo;
    private int status;
    private int ops;
    private long gid;

    /**
     * Null and empty behave the same here: getExtensionString and all three lookups return null
     * for either.
     */
    private List<Extension> extension;

    private String description;
    private String group_frame_url;
    private String group_frame_url_param;
    private String mgr_url;
    private String mgr_url_param;
    private long group_app_lm;
    private int group_app_order;

    private long lastUpdate;
    private int unreadCount;
    private long lastRead;
    private long groupContactLastRead;
    private int groupContactUnreadCount;

    private int app_agent_id;
    private int default_entry;

    /**
     * Starts as an empty string rather than null, but setDomain stores whatever it is given,
     * including null.
     */
    private String domain = "";

    @Override
    public boolean equals(Object o) {
        // Two GroupApps are equal whenever gid and agent_id match, whatever their names, URLs or
        // extensions differ in; any other kind of object falls through to the superclass
        // comparison.
        if (o instanceof GroupApp) {
            GroupApp another = (GroupApp) o;
            if (another.getGid() == this.getGid() && another.getAgent_id() == this.getAgent_id()) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(o);

        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit gid into an int by xoring its high and low halves, then mixes in
        // agent_id. Because it uses the same two fields as equals, equal apps always hash alike.
        // For gid 1 and agent_id 5: 1 ^ 0 = 1, and 31 * 1 + 5 = 36.
        return 31 * (int) (gid ^ (gid >>> 32)) + agent_id;
    }

    public int getAgent_id() {
        return agent_id;
    }

    public int getApp_agent_id() {
        return app_agent_id;
    }

    public int getDefault_entry() {
        return default_entry;
    }

    public String getDescription() {
        return description;
    }

    public String getDomain() {
        return domain;
    }

    public List<Extension> getExtension() {
        return extension;
    }

    public String getExtensionString() {
        // Serialises the extensions as a JSON array, the form setExtensionString reads back; an
        // absent or empty list gives null rather than "[]".
        return extension == null || extension.isEmpty() ? null : JSON.toJSONString(extension.toArray());
    }

    /**
     * Returns the first extension whose point matches ignoring case and whose args are present
     * with exactly this order. It returns null for a blank point, no extensions or no match. For
     * example, ("DIALOG_MSG", 2) picks an entry with ext_point "dialog_msg" and order 2, and skips
     * one with order 1 or one with no args.
     */
    public Extension getExtention(String extPoint, int order) {
        if (TextUtils.isEmpty(extPoint) || extension == null || extension.isEmpty()) {
            return null;
        } else {
            for (Extension ext : extension) {
                if (extPoint.equalsIgnoreCase(ext.getExt_point()) && ext.getExt_args() != null && ext.getExt_args().getOrder() == order) {
                    return ext;
                }
            }
            return null;
        }
    }

    /**
     * Unlike the single lookup, this returns a fresh list that is empty when nothing matches. It
     * still returns null for a blank point or no extensions, so callers must handle both null and
     * empty.
     */
    public List<Extension> getExtentions(String extPoint) {
        if (TextUtils.isEmpty(extPoint) || extension == null || extension.isEmpty()) {
            return null;
        } else {
            List<Extension> matches = new ArrayList<Extension>();
            for (Extension ext : extension) {
                if (extPoint.equalsIgnoreCase(ext.getExt_point())) {
                    matches.add(ext);
                }
            }
            return matches;
        }
    }

    /**
     * Applies the same point filter plus a message-type check through
     * Extension.isSupportedMsgType; a blank msgType also yields null instead of an empty list.
     */
    public List<Extension> getExtentions(String extPoint, String msgType) {
        if (TextUtils.isEmpty(extPoint) || TextUtils.isEmpty(msgType) || extension == null || extension.isEmpty()) {
            return null;
        } else {
            List<Extension> matches = new ArrayList<>();
            for (Extension ext : extension) {
                if (extPoint.equalsIgnoreCase(ext.getExt_point()) && ext.isSupportedMsgType(msgType)) {
                    matches.add(ext);
                }
            }
            return matches;
        }
    }

    public long getGid() {
        return gid;
    }

    public long getGroupContactLastRead() {
        return groupContactLastRead;
    }

    public int getGroupContactUnreadCount() {
        return groupContactUnreadCount;
    }

    public long getGroup_app_lm() {
        return group_app_lm;
    }

    public int getGroup_app_order() {
        return group_app_order;
    }

    public String getGroup_frame_url() {
        return group_frame_url;
    }

    public String getGroup_frame_url_param() {
        return group_frame_url_param;
    }

    public long getLastRead() {
        return lastRead;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getLogo() {
        return logo;
    }

    public String getMgr_url() {
        return mgr_url;
    }

    public String getMgr_url_param() {
        return mgr_url_param;
    }

    public String getName() {
        return name;
    }

    public int getOps() {
        return ops;
    }

    public long getRobot_imid() {
        return robot_imid;
    }

    public int getStatus() {
        return status;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setAgent_id(int agent_id) {
        this.agent_id = agent_id;
    }

    public void setApp_agent_id(int app_agent_id) {
        this.app_agent_id = app_agent_id;
    }

    public void setDefault_entry(int default_entry) {
        this.default_entry = default_entry;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setExtension(List<Extension> extension) {
        this.extension = extension;
    }

    /**
     * A null or empty string returns early and leaves any current extension list in place rather
     * than clearing it.
     */
    public void setExtensionString(String extention) {
        if (TextUtils.isEmpty(extention)) {
            return;
        }
        this.extension = JSON.parseArray(extention, Extension.class);
        // parseArray can return null, hence the guard. Each parsed extension takes this app's gid
        // and agent_id as they stand at this moment, and later calls to setGid or setAgent_id do
        // not reach these objects.
        if (extension != null) {
            for (Extension ext : extension) {
                ext.setGid(gid);
                ext.setAgent_id(agent_id);
            }
        }
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setGroupContactLastRead(long groupContactLastRead) {
        this.groupContactLastRead = groupContactLastRead;
    }

    public void setGroupContactUnreadCount(int groupContactUnreadCount) {
        this.groupContactUnreadCount = groupContactUnreadCount;
    }

    public void setGroup_app_lm(long group_app_lm) {
        this.group_app_lm = group_app_lm;
    }

    public void setGroup_app_order(int group_app_order) {
        this.group_app_order = group_app_order;
    }

    public void setGroup_frame_url(String group_frame_url) {
        this.group_frame_url = group_frame_url;
    }

    public void setGroup_frame_url_param(String group_frame_url_param) {
        this.group_frame_url_param = group_frame_url_param;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMgr_url(String mgr_url) {
        this.mgr_url = mgr_url;
    }

    public void setMgr_url_param(String mgr_url_param) {
        this.mgr_url_param = mgr_url_param;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOps(int ops) {
        this.ops = ops;
    }

    public void setRobot_imid(long robot_imid) {
        this.robot_imid = robot_imid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        // Extensions print through getExtensionString, so they show as JSON or as the text null;
        // domain, default_entry and the group contact read fields are left out.
        return "GroupApp{" +
                "agent_id=" + agent_id +
                ", app_agent_id=" + app_agent_id +
                ", robot_imid=" + robot_imid +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", status=" + status +
                ", ops=" + ops +
                ", gid=" + gid +
                ", extention='" + getExtensionString() + '\'' +
                ", description='" + description + '\'' +
                ", group_frame_url='" + group_frame_url + '\'' +
                ", group_frame_url_param='" + group_frame_url_param + '\'' +
                ", mgr_url='" + mgr_url + '\'' +
                ", mgr_url_param='" + mgr_url_param + '\'' +
                ", group_app_lm='" + group_app_lm + '\'' +
                ", group_app_order='" + group_app_order + '\'' +
                ", lastUpdate=" + lastUpdate +
                ", lastRead=" + lastRead +
                ", unreadCount=" + unreadCount +
                '}';
    }

    /**
     * One entry of the app's extension list, naming an extension point and carrying its arguments;
     * gid and agent_id tie it back to the owning app and are filled in by
     * GroupApp.setExtensionString.
     */
    public static class Extension extends BaseEntity {
        public static String SCOPE_FH = "FH";// 转发处理类型 Forward Handler
        public static String SCOPE_PA = "PA";// 平台访问类型 Platform Access
        public static String SCOPE_GP = "GP";// 全局操作类型 Global Actions
        public static String SCOPE_TP = "TP";// 第三方访问类型

        public static String SCOPE_PL = "PL";

        public static final String EXT_POINT_DIALOG_MSG = "dialog_msg";
        public static String EXT_POINT_DIALOG_PANEL = "dialog_panel";
        /**
         * Message-type names; matching against msg_type_support ignores case, so these match
         * entries written in any casing.
         */
        public static final String MSG_TYPE_TEXT = "TEXT";
        public static final String MSG_TYPE_IMAGE = "IMAGE";
        public static String MSG_TYPE_FILE = "FILE";
        public static String MSG_TYPE_VOICE = "VOICE";
        public static String MSG_TYPE_AT = "AT";
        public static String MSG_TYPE_REPLY = "REPLY";
        public static String MSG_TYPE_REF = "REF";

        private int ext_func;
        /**
         * May be null, in which case getExtention skips this entry and isSupportedMsgType reports
         * false.
         */
        private ExtensionArgs ext_args;
        private int agent_id;
        private long gid;
        private String ext_id;
        private String ext_point;

        public int getAgent_id() {
            return agent_id;
        }

        public ExtensionArgs getExt_args() {
            return ext_args;
        }

        public int getExt_func() {
            return ext_func;
        }

        public String getExt_id() {
            return ext_id;
        }

        /**
         * Public, so getExtensionString writes it out with the other fields. The lookups in
         * GroupApp compare it ignoring case.
         */
        public String getExt_point() {
            return ext_point;
        }

        public long getGid() {
            return gid;
        }

        /**
         * Package-private check used by GroupApp.getExtentions(String, String). A missing args
         * object or a null type gives false; otherwise the answer comes from the args' own list of
         * supported types.
         */
        boolean isSupportedMsgType(String msgType) {
            if (ext_args == null || msgType == null) {
                return false;
            }
            return (ext_args.isSupportedMsgType(msgType));
        }

        public void setAgent_id(int agent_id) {
            this.agent_id = agent_id;
        }

        public void setExt_args(ExtensionArgs ext_args) {
            this.ext_args = ext_args;
        }

        public void setExt_func(int ext_func) {
            this.ext_func = ext_func;
        }

        public void setExt_id(String ext_id) {
            this.ext_id = ext_id;
        }

        public void setExt_point(String ext_point) {
            this.ext_point = ext_point;
        }

        public void setGid(long gid) {
            this.gid = gid;
        }

        public static class ExtensionArgs extends BaseEntity {
            private String desc;
            /**
             * Compared for exact equality by GroupApp.getExtention to choose among extensions that
             * share one point; it stays 0 when never set.
             */
            private int order;
            private String icon;
            private String name;
            private String i18n_name;
            private List<String> scope;
            private String action_url;
            private String open_type;
            private String msg_multi_select;
            /**
             * Null or empty means no message type is supported at all, not that every type is.
             */
            private String[] msg_type_support;

            public String getAction_url() {
                return action_url;
            }

            public String getDesc() {
                return desc;
            }

            public String getI18n_name() {
                return i18n_name;
            }

            public String getIcon() {
                return icon;
            }

            public String getMsg_multi_select() {
                return msg_multi_select;
            }

            public String[] getMsg_type_support() {
                return msg_type_support;
            }

            public String getName() {
                return name;
            }

            public String getOpen_type() {
                return open_type;
            }

            public int getOrder() {
                return order;
            }

            public List<String> getScope() {
                return scope;
            }

            /**
             * type must be non-null, which Extension.isSupportedMsgType checks before calling. The
             * match ignores case and stops at the first hit, and a null array element simply fails
             * to match. With ["TEXT", "IMAGE"], "image" returns true and "FILE" returns false.
             */
            boolean isSupportedMsgType(String type) {
                if (msg_type_support == null || msg_type_support.length == 0) {
                    return false;
                }
                for (String msgType : msg_type_support) {
                    if (type.equalsIgnoreCase(msgType)) {
                        return true;
                    }
                }
                return false;
            }

            public void setAction_url(String action_url) {
                this.action_url = action_url;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setI18n_name(String i18n_name) {
                this.i18n_name = i18n_name;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setMsg_multi_select(String msg_multi_select) {
                this.msg_multi_select = msg_multi_select;
            }

            public void setMsg_type_support(String[] msg_type_support) {
                this.msg_type_support = msg_type_support;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setOpen_type(String open_type) {
                this.open_type = open_type;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            public void setScope(List<String> scope) {
                this.scope = scope;
            }
        }
    }
}
