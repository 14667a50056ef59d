/*
 * Turns a change-query reply into lists describing how a friend, group or recent-contact list
 * changed. The constructor copies the base header fields and reads the mode, list type, timestamp
 * and top-change flag from headers. It then parses the XML body if that body is non-empty.
 * parseChanges walks the document once, sending delete_set and unknown_set ids to deleteIds and
 * unknownIds. Each info inside change_set becomes a Contact, Group or TopChat depending on the
 * list type, and each top_info after top_list becomes a pinned TopChat. Getters return the live
 * lists, not copies.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.debug.LoginLogger;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取自上次请求起，好友/群组列表的最新变化
 */
public class QueryChangeResponse extends BaseResponse {
    /**
     * Tag whose text is a semicolon-separated list of ids, collected into unknownIds.
     */
    public static final String XML_TAG_UNKNOWN_SET = "unknown_set";

    /**
     * Tag whose text is a semicolon-separated list of ids, collected into deleteIds.
     */
    public static final String XML_TAG_DELETE_SET = "delete_set";

    /**
     * Header names read by the constructor before the body is parsed.
     */
    public static final String HEADER_MODE = "mode";
    public static final String HEADER_LIST_TYPE = "list_type";
    public static final String HEADER_TIMESTAMP = "timestamp";
    public static final String HEADER_TOP_CHANGE = "top_change";

    /**
     * top_info tags are parsed only after a top_list start tag has been seen.
     */
    public static final String TOP_LIST = "top_list";
    public static final String TOP_INFO = "top_info";

    /**
     * info tags are parsed only between the change_set start and end tags.
     */
    public static final String CHANGE_SET = "change_set";

    public static final String INFO = "info";

    private List<Long> unknownIds = new ArrayList<>();
    /**
     * Holds Contact objects for the friends list type and Group objects for the groups list type,
     * so readers must check getListChangeType before casting.
     */
    private List<Object> changedItems = new ArrayList<>();
    private List<Long> deleteIds = new ArrayList<>();
    private ModeEnum mode;
    private E_LIST_CHANGE_TYPE listChangeType;
    /**
     * Copied onto each parsed Contact and Group, so it must be set before parseChanges runs.
     */
    private int timestamp;

    private boolean topChanged;
    /**
     * Pinned chats from top_info tags. Each has top set to 1 and takes the top time of an equal
     * entry already in topChats.
     */
    private List<TopChat> topInfos = new ArrayList<>();
    /**
     * Recent contacts from info tags of the latest-contacts type. parseTopInfo searches this list,
     * so a top_info gets a top time only if its matching info appears earlier in the document.
     */
    private final List<TopChat> topChats = new ArrayList<>();

    public QueryChangeResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        super.setLogId(response.getLogId());

        // valueOf accepts only the exact text "change" or "list". Any other value throws, and the
        // exception propagates out of the constructor.
        setMode(ModeEnum.valueOf(response.getHeader(HEADER_MODE)));

        // Returns null for a non-numeric or out-of-range header. For example, "2" maps to the
        // groups type by position, and "9" gives null.
        setListChangeType(E_LIST_CHANGE_TYPE.parse(response.getHeader(HEADER_LIST_TYPE)));

        if (getListChangeType() == E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_FRIENDS) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getFriend, "received friends from net");
        } else if (getListChangeType() == E_LIST_CHANGE_TYPE.E_LIST_CHANGE_TYPE_GROUPS) {
            LoginLogger.logStepDetail(LoginLogger.LogTypeEnum.getGroup, "received groups from net");
        }

        // Read before parsing so that parseFriend and parseGroup can stamp it on each item.
        setTimestamp(response.getIntHeader(HEADER_TIMESTAMP));

        setTopChanged(response.getBooleanHeader(HEADER_TOP_CHANGE));

        // A null or empty body leaves every list empty.
        if (response.xml != null && !response.xml.isEmpty()) {
            parseChanges(response.xml);
        }
    }

    private void setListChangeType(E_LIST_CHANGE_TYPE type) {
        this.listChangeType = type;
    }

    private void setMode(ModeEnum modeEnum) {
        this.mode = modeEnum;
    }

    private void setTopChanged(boolean topChanged) {
        this.topChanged = topChanged;
    }

    private void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Matching uses TopChat.equals through indexOf. With no match, the top time stays at the
     * TopChat default.
     */
    private void parseTopInfo(final XmlPullParser parser) {
        final TopChat top = new TopChat();
        top.setChatId(getAttrLong(parser, "chat_id"));
        top.setChatType(getAttrInt(parser, "chat_type"));
        top.setTop(1);
        int index = topChats.indexOf(top);
        if (index >= 0) {
            TopChat chat = topChats.get(index);
            top.setTopTime(chat.getTopTime());
        }

        topInfos.add(top);
    }

    private void parseChanges(String xml) {
        XmlPullParser pullParser = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            pullParser.setInput(sr);
            int event = pullParser.getEventType();

            // 标记是否在change_set中
            boolean isInChange = false;
            // Set on a top_list start tag and not cleared by any end tag in this loop, so any
            // later top_info is parsed.
            boolean isInTopList = false;

            // Both top lists are cleared so that topChats holds only entries from this document
            // when parseTopInfo searches it.
            topInfos.clear();
            topChats.clear();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (TOP_LIST.equals(pullParser.getName())) {
                            isInTopList = true;
                        } else if (isInTopList && TOP_INFO.equals(pullParser.getName())) {
                            parseTopInfo(pullParser);
                        } else if (XML_TAG_DELETE_SET.equals(pullParser.getName())) {
                            // nextText moves the parser to the element's end tag, so the following
                            // next() continues past delete_set.
                            String delSet = pullParser.nextText();

                            if (StringUtils2.isNotEmpty(delSet)) {
                                // Example: "12;34;x" adds 12 and 34 and logs x. A doubled
                                // separator, as in "12;;34", yields an empty piece that is logged
                                // and skipped.
                                String[] temp = delSet.split(";");
                                for (String id : temp) {
                                    try {
                                        Long imId = Long.parseLong(id);
                                        getDeleteIds().add(imId);
                                    } catch (NumberFormatException e) {
                                        LogUtil.e("QueryChangeResponse",
                                                "create deleteList error,\tdeleteSet="
                                                        + delSet + "\n" + e.getMessage());
                                    }
                                }
                            }
                        } else if (XML_TAG_UNKNOWN_SET.equals(pullParser.getName())) {
                            // Same handling as delete_set, filling unknownIds instead.
                            String unknownStr = pullParser.nextText();

                            if (StringUtils2.isNotEmpty(unknownStr)) {
                                String[] temp = unknownStr.split(";");
                                for (String id : temp) {
                                    try {
                                        Long unknowId = Long.parseLong(id);
                                        getUnknownIds().add(unknowId);
                                    } catch (NumberFormatException e) {
                                        LogUtil.e("QueryChangeResponse",
                                                "create unknownList error,\tunknownSet="
                                                        + unknownStr + "\n" + e.getMessage());
                                    }
                                }
                            }
                        } else if (CHANGE_SET.equals(pullParser.getName())) {
                            isInChange = true;
                        } else if (isInChange && INFO.equals(pullParser.getName())) {
                            //获取该元素下属性
                            switch (listChangeType) {
                                case E_LIST_CHANGE_TYPE_FRIENDS:
                                    Object obj = parseFriend(pullParser);
                                    if (obj != null) {
                                        getChangedItems().add(obj);
                                    }
                                    break;
                                case E_LIST_CHANGE_TYPE_GROUPS:
                                    Object object = parseGroup(pullParser);
                                    if (object != null) {
                                        getChangedItems().add(object);
                                    }
                                    break;
                                case E_LIST_CHANGE_TYPE_LATEST_CONTACTS:
                                    // Latest-contact entries go into topChats, not changedItems.
                                    parseTopChat(pullParser);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        //pullParser.getName()为结束标签的名字
                        if (CHANGE_SET.equals(pullParser.getName())) {
                            isInChange = false;
                        }
                        break;
                    default:
                        break;
                }
                //将pullParser指到下一个事件
                event = pullParser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            // An error stops the walk, and every list keeps what was collected before it.
            LogUtil.e("QueryChangeResponse", "", ex);
        } finally {
            IoUtils.closeQuietly(sr);
        }
    }

    /**
     * Returns null only when the id attribute is missing or not a number, and the caller then
     * drops the entry. Other bad numeric attributes fall back to defaults instead.
     */
    private Contact parseFriend(final XmlPullParser pullParser) {
        //创建对象好友对象，保存属性
        Contact friend = new Contact();
        //获取好友的id
        try {
            friend.imId = Long.valueOf(pullParser.getAttributeValue(null, "id"));
        } catch (NumberFormatException e) {
            LogUtil.e("QueryChangeResponse",
                    "create ChangedFriendList error,\tfriend.imId=" + pullParser
                            .getAttributeValue(null, "id") + "\n" + e.getMessage());
            return null;
        }


        try {
            // The default is assigned before parsing, so a missing or unparsable root leaves
            // teamId at -1.
            friend.teamId = -1L;
            if (pullParser.getAttributeValue(null, "root") != null) {
                friend.teamId = Long.valueOf(pullParser.getAttributeValue(null, "root"));
            }
        } catch (NumberFormatException e) {
            LogUtil.e("QueryChangeResponse",
                    "create ChangedFriendList error,\tfriend.teamId=" + pullParser
                            .getAttributeValue(null, "team") + "\n" + e.getMessage());
        }

        try {
            // Same pattern: validated is -1 when the attribute is absent or not an integer.
            friend.validated = -1;
            if (pullParser.getAttributeValue(null, "validated") != null) {
                friend.validated = Integer.parseInt(pullParser.getAttributeValue(null, "validated"));
            }
        } catch (NumberFormatException e) {
            LogUtil.e("QueryChangeResponse",
                    "create ChangedFriendList error,\tfriend.validated=" + pullParser
                            .getAttributeValue(null, "validated") + "\n" + e.getMessage());
        }

        friend.personalComment = pullParser.getAttributeValue(null, "sign");
        friend.nickName = pullParser.getAttributeValue(null, "nickname");
        friend.moniker = pullParser.getAttributeValue(null, "monicker");

        // Every changed friend carries the response's timestamp header, not a per-entry value.
        friend.timestamp = timestamp;
        friend.setContactType(1);

        return friend;
    }

    /**
     * Same scheme as parseFriend: returns null only for a bad or missing id.
     */
    private Group parseGroup(final XmlPullParser pullParser) {
        //创建群组对象保存属性
        Group group = new Group();
        //获取群组的id
        try {
            group.gid = Long.valueOf(pullParser.getAttributeValue(null, "id"));
        } catch (NumberFormatException e) {
            LogUtil.e("QueryChangeResponse",
                    "create ChangedGroupList error,\tgroup.gid=" + pullParser
                            .getAttributeValue(null, "id") + "\n" + e.getMessage());
            return null;
        }

        try {
            // ownerId keeps whatever the Group default is when owner is absent or invalid, because
            // no fallback is assigned here.
            if (pullParser.getAttributeValue(null, "owner") != null) {
                group.ownerId = Long.valueOf(pullParser.getAttributeValue(null, "owner"));
            }
        } catch (NumberFormatException e) {
            LogUtil.e("QueryChangeResponse",
                    "create ChangedGroupList error,\tgroup.ownerId=" + pullParser
                            .getAttributeValue(null, "owner") + "\n" + e.getMessage());
        }

        try {
            // scheme is -1 when msg_scheme is absent or not an integer.
            group.scheme = -1;
            if (pullParser.getAttributeValue(null, "msg_scheme") != null) {
                group.scheme =
                        Integer.parseInt(pullParser.getAttributeValue(null, "msg_scheme"));
            }
        } catch (NumberFormatException e) {
            LogUtil.e("QueryChangeResponse",
                    "create ChangedGroupList error,\tgroup.scheme=" + pullParser
                            .getAttributeValue(null, "msg_scheme") + "\n" + e.getMessage());
        }

        group.head = pullParser.getAttributeValue(null, "head");
        group.remark = pullParser.getAttributeValue(null, "remark");
        group.groupName = pullParser.getAttributeValue(null, "name");

        group.timestamp = timestamp;

        return group;
    }

    private void parseTopChat(final XmlPullParser pullParser) {
        String isTop = pullParser.getAttributeValue(null, "is_top");
        // Tags without an is_top attribute are skipped entirely, so topChats holds only entries
        // that state their pin status.
        if (TextUtils.isEmpty(isTop)) {
            return;
        }

        final TopChat top = new TopChat();
        top.setChatId(getAttrLong(pullParser, "id"));
        top.setChatType(getAttrInt(pullParser, "type"));
        top.setTop(getAttrBoolean(pullParser, "is_top") ? 1 : 0);
        // The attribute value is multiplied by 1000; for example, 1500 is stored as 1500000.
        top.setTopTime(getAttrLong(pullParser, "top_timestamp") * 1000);
        top.setName(getAttrNonBlank(pullParser, "name"));
        topChats.add(top);
    }

    public List<Long> getUnknownIds() {
        return unknownIds;
    }

    public List<Object> getChangedItems() {
        return changedItems;
    }

    public List<Long> getDeleteIds() {
        return deleteIds;
    }

    public ModeEnum getMode() {
        return mode;
    }

    public E_LIST_CHANGE_TYPE getListChangeType() {
        return listChangeType;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public boolean isTopChanged() {
        return topChanged;
    }

    public List<TopChat> getTopInfos() {
        return topInfos;
    }

    public List<TopChat> getTopChats() {
        return topChats;
    }

    /**
     * 获取列表变化模式
     */
    public enum ModeEnum {
        /**
         * Constant names must match the mode header text exactly, because the constructor uses
         * valueOf.
         */
        change, list
    }

    /**
     * 列表变化类型
     */
    public enum E_LIST_CHANGE_TYPE {
        /**
         * parse(int) selects by ordinal, not by key, so the constant order must stay aligned with
         * the numeric codes.
         */
        E_LIST_CHANGE_TYPE_UNKNOWN("0"),    // 未知
        E_LIST_CHANGE_TYPE_FRIENDS("1"),    //好友列表
        E_LIST_CHANGE_TYPE_GROUPS("2"),     //群组列表
        E_LIST_CHANGE_TYPE_TOPICS("3"),     //话题列表
        E_LIST_CHANGE_TYPE_TEAMS("4"),      //部门列表
        E_LIST_CHANGE_TYPE_GROUP_MEMBER("5"),   //群成员列表
        E_LIST_CHANGE_TYPE_TOPIC_MEMBER("6"),   //话题成员列表
        E_LIST_CHANGE_TYPE_LATEST_CONTACTS("7");   //最近联系人

        /**
         * Exposed only through getKey; neither parse method consults it.
         */
        private final String key;

        E_LIST_CHANGE_TYPE(String key) {
            this.key = key;
        }

        /**
         * Example: 7 gives the latest-contacts type, while 8 or -1 fails the array bounds check,
         * is logged and yields null.
         */
        static E_LIST_CHANGE_TYPE parse(int type) {
            try {
                return values()[type];
            } catch (ArrayIndexOutOfBoundsException e) {
                LogUtil.e("QueryChangeResponse", "ListTypeEnum parse error. key = " + type);
                return null;
            }
        }

        /**
         * Non-numeric text, including null, is logged and yields null.
         */
        static E_LIST_CHANGE_TYPE parse(final String key) {
            try {
                return QueryChangeResponse.E_LIST_CHANGE_TYPE.parse(Integer.parseInt(key));
            } catch (NumberFormatException e) {
                LogUtil.e("QueryChangeResponse", "ListTypeEnum parse error. key = " + key);
                return null;
            }
        }

        public String getKey() {
            return key;
        }
    }
}
