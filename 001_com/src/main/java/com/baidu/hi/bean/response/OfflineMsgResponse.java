/*
 * Turns an offline-message payload into chat messages and group (topic) events. The constructor
 * copies an already decoded BaseResponse, reads the last_time, last_id, gid and type headers, and
 * hands a non-empty body to parseStream. parseStream cuts the body into framed packets and passes
 * each one to dispatchMessage. Chat notifications are collected into messages, marked offline and
 * synced. Topic notifications are parsed from their XML and turned into TopicLogic2 updates and
 * system messages at once, so those side effects happen during construction. parseAddNotify is a
 * separate static helper that builds a friend-request SysMessage from an AddNotifyResponse.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.ChatMessage;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.entity.TopicMember;
import com.baidu.hi.logic.TopicLogic2;
import com.baidu.hi.utils.ByteUtil;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.entities.VoiceEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OfflineMsgResponse extends BaseResponse {

    /**
     * 上次收取的最后更新记录时间
     */
    public String lastTime;

    /**
     * 消息id
     */
    public String lastId;

    /**
     * 消息体
     */
    public List<ChatMessage> messages = new ArrayList<>();
    /**
     * 语音消息集合
     */
    private List<VoiceEntity> voiceEntities = new ArrayList<>();


    /**
     * Group id, read from the gid header by the constructor through getLongHeader.
     */
    private long gid;

    /**
     * Raw value of the type header, stored as read by the constructor.
     */
    private String mType;


    /**
     * Leaves messages as the empty list from field initialisation; no body is parsed on this path.
     */
    public OfflineMsgResponse(){
        super();
    }

    public OfflineMsgResponse(BaseResponse response) {
        // Each protocol field is copied one by one, so this object carries the same header data,
        // XML and raw body as the packet it wraps.
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        super.rawText = response.rawText;
        super.body = response.body;

        // Header values are read from the wrapped response and are set before the body is parsed.
        lastTime = response.getHeader("last_time");
        lastId = response.getHeader("last_id");
        gid = response.getLongHeader("gid");
        mType = response.getHeader("type");

        setLogId(response.getLogId());
        // A null or zero-length body skips parsing and leaves messages as the empty initial list.
        if (body != null && body.length != 0) {
            parseStream(body);
        }

    }

    /**
     * 解析离线包中的添加申请通知
     *
     * @param addNotify 离线包通知
     */
    public static SysMessage parseAddNotify(AddNotifyResponse addNotify) {

        // These preset fields hold for every returned message: the recipient is the current
        // account, and the verification and request types are fixed constants.
        SysMessage addRequest = null;
        addRequest = new SysMessage();
        addRequest.setVerType(1);
        addRequest.setToUid(AccountManager.getInstance().getUid());
        addRequest.setToAccount(AccountManager.getInstance().getAccount());
        addRequest.setReqType(10001);

        Reader input = null;
        try {
            // The base message id is stored before parsing, so it is kept even if the XML later
            // fails.
            addRequest.setBaseMsgId(addNotify.baseMsgId);

            XmlPullParser parser = Xml.newPullParser();
            LogUtil.i("OfflineMsgResponse", addNotify.xml);
            input = new StringReader(addNotify.xml);
            parser.setInput(input);

            int eventType = parser.getEventType();

            // Only add_notify start tags are read. If several occur, later attributes overwrite
            // earlier ones, and an empty imid on any of them returns null.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("add_notify".equals(tag)) {
                            String imId = parser.getAttributeValue(null, "imid");
                            if (StringUtils2.isNotEmpty(imId)) {
                                addRequest.setFromUid(Long.parseLong(imId));
                            } else {
                                // A missing or empty imid rejects the whole notice, and this is
                                // the only path that returns null. A non-numeric imid throws
                                // instead, is caught below, and the partly filled message is still
                                // returned.
                                return null; // 不合法的通知消息
                            }
                            String fromaccount = parser.getAttributeValue(null, "baiduid");
                            if (StringUtils2.isNotEmpty(fromaccount)) {
                                addRequest.setFromAccount(fromaccount);
                            }
                            String msgTime = parser.getAttributeValue(null, "time");
                            if (StringUtils2.isNotEmpty(msgTime)) {
                                // A 13-character value is taken as milliseconds. Anything else is
                                // treated as seconds and padded, so "1500000000" becomes
                                // "1500000000000".
                                if (msgTime.length() == 13) {//毫秒
                                    addRequest.setMsgTime(msgTime);
                                } else {
                                    addRequest.setMsgTime(msgTime + "000");//将秒转为毫秒
                                }
                            }

                            // A non-zero base message id overrides the time attribute: its value
                            // shifted right by 20 bits becomes the message time, e.g. 5242880 (5
                            // << 20) gives "5".
                            long baseMsgId = addNotify.baseMsgId;
                            if (baseMsgId != 0) {
                                addRequest.setMsgTime(Long.toString(baseMsgId >> 20L));
                            }

                            String autoValidate = parser.getAttributeValue(null, "auto_validate");
                            // auto_validate must parse as an integer; a non-numeric value throws
                            // and leaves request_note unread.
                            if (StringUtils2.isNotEmpty(autoValidate)) {
                                addRequest.setAutoValidate(Integer.parseInt(autoValidate));
                            }
                            String message = parser.getAttributeValue(null, "request_note");
                            if (StringUtils2.isNotEmpty(message)) {
                                addRequest.setMessage(message);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any failure, including number parsing, is logged and swallowed; the reader is closed
            // on both paths.
            LogUtil.e("OfflineMsgResponse", "", e);
        } finally {
            IoUtils.closeQuietly(input);
        }

        // After success or a swallowed error the same object is returned, so callers can get a
        // message that holds only the preset fields.
        return addRequest;
    }

    /**
     * 处理群添加成员的离线消息
     * @param headMap 消息头
     * @param body 消息xml体
     */
    private void parseAddMemberNotify(Map<String, String> headMap, String body) {
        String typeStr = headMap.get("type");
        List<TopicMember> newAdd = new ArrayList<TopicMember>();
        long topicId = 0l;
        String topicName = "";
        String managerLid = "";
        long manager = 0l;
        String manager_nickname = "";
        long baseMsgId = 0l;

        // Without an s_basemsgid header the notice is dropped. A type header of "1" is also
        // dropped, but only after the base id has been read.
        String s_basemsgid = headMap.get("s_basemsgid");
        if (StringUtils2.isNotEmpty(s_basemsgid)) {
            baseMsgId = Long.parseLong(s_basemsgid);
        } else {
            return;
        }

        if (StringUtils2.isNotEmpty(typeStr) && typeStr.equals("1")) {//type 为 1 时不处理
            return;
        }

        // A new pull parser is created per call, and the StringReader is closed in finally whether
        // or not parsing succeeds.
        XmlPullParser parser = Xml.newPullParser();
        Reader input = null;
        try {
            input = new StringReader(body);
            parser.setInput(input);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Topic-level attributes come from the add_member_notify element, and each
                        // member element becomes one TopicMember, appended in document order.
                        if ("add_member_notify".equals(parser.getName())) {
                            topicId = getAttrLong(parser, "topic_id");
                            manager = getAttrLong(parser, "manager");
                            manager_nickname = parser.getAttributeValue(null, "manager_nickname");
                            managerLid = parser.getAttributeValue("", "manager_lid");
                            topicName = parser.getAttributeValue(null, "topic_name");
                        }
                        if ("member".equals(parser.getName())) {
                            TopicMember person = new TopicMember();
                            person.friendId = getAttrLong(parser, "imid");
                            person.lid = parser.getAttributeValue(null, "lid");
                            person.display_name = parser.getAttributeValue(null, "name");
                            // topic_abi is read through getAttrIntOr with 1 as its fallback
                            // argument.
                            person.topicAbility = getAttrIntOr(parser, "topic_abi", 1);

                            newAdd.add(person);
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops reading but keeps whatever was collected so far; the checks
            // below decide whether that is enough to act on.
            LogUtil.e("OfflineMsgResponse", "", e);
        } finally {
            IoUtils.closeQuietly(input);
        }

        // Nothing is sent without a manager id, a topic id and at least one added member.
        if (manager == 0 || topicId == 0 || newAdd.isEmpty()) {
            return;
        }

        // Name precedence is the locally known contact name, then manager_nickname from the XML,
        // then manager_lid, then the numeric id. For example, with no contact name, no
        // manager_nickname and manager_lid "abc", the message shows "abc".
        String nickname = TopicLogic2.getInstance().getContactDisplayName(manager);
        if (!StringUtils2.isNotEmpty(nickname) && !StringUtils2.isNotEmpty(manager_nickname)) {
            if (StringUtils2.isNotEmpty(managerLid)) {
                nickname = managerLid;
            } else {
                nickname = Long.toString(manager);
            }
        } else {
            if (!StringUtils2.isNotEmpty(nickname)) {
                nickname = manager_nickname;
            }
        }

        // The member-list text is built first and becomes the message body; 3 is the
        // system-message kind this handler passes for additions.
        final String orgString = TopicLogic2.getInstance()
                .buildTopicAddMemberText(topicId, baseMsgId, newAdd);
        TopicLogic2.getInstance().sendTopicSystemMessage(topicId, manager, managerLid, 3, baseMsgId, topicName,
                nickname,
                orgString);
    }

    /**
     * 处理群删除成员的离线消息
     * @param headMap 消息头
     * @param body 消息xml体
     */
    private void parseDeleteMemberNotify(Map<String, String> headMap, String body) {
        List<TopicMember> newDel = new ArrayList<TopicMember>();
        long topicId = 0l;
        String topicName = "";
        String managerLid = "";
        long manager = 0l;
        String manager_nickname = "";
        long baseMsgId = 0l;

        // Unlike the add handler there is no type-header filter; only the s_basemsgid header is
        // required.
        String s_basemsgid = headMap.get("s_basemsgid");
        if (StringUtils2.isNotEmpty(s_basemsgid)) {
            baseMsgId = Long.parseLong(s_basemsgid);
        } else {
            return;
        }

        XmlPullParser parser = Xml.newPullParser();
        Reader input = null;
        try {
            input = new StringReader(body);
            parser.setInput(input);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("delete_member_notify".equals(parser.getName())) {
                            topicId = getAttrLong(parser, "topic_id");
                            manager = getAttrLong(parser, "manager");
                            managerLid = parser.getAttributeValue(null, "manager_lid");
                            // The delete notice takes the manager's name from manager_name rather
                            // than manager_nickname.
                            manager_nickname = parser.getAttributeValue(null, "manager_name");
                            topicName = parser.getAttributeValue(null, "topic_name");
                        }
                        if ("member".equals(parser.getName())) {
                            TopicMember person = new TopicMember();
                            person.friendId = getAttrLong(parser, "imid");
                            person.lid = parser.getAttributeValue(null, "lid");
                            person.display_name = parser.getAttributeValue(null, "name");

                            newDel.add(person);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("OfflineMsgResponse", "", e);
        } finally {
            IoUtils.closeQuietly(input);
        }
        // The same three requirements as for additions: manager id, topic id and at least one
        // removed member.
        if (manager == 0 || topicId == 0 || newDel.isEmpty()) {
            return;
        }

        String nickname = TopicLogic2.getInstance().getContactDisplayName(manager);
        // The empty branch keeps the contact name; otherwise the same fallback chain as for
        // additions applies.
        if (StringUtils2.isNotEmpty(nickname)) {
        } else if (!StringUtils2.isNotEmpty(manager_nickname)) {
            if (StringUtils2.isNotEmpty(managerLid)) {
                nickname = managerLid;
            } else {
                nickname = Long.toString(manager);
            }
        } else {
            nickname = manager_nickname;
        }

        // 处理成员删除后的通知
        String text = TopicLogic2.getInstance().processMemberRemoveNotify(topicId, newDel);

        // Kind 4 carries the text returned by processMemberRemoveNotify, which is called only
        // after the checks above pass.
        TopicLogic2.getInstance().sendTopicSystemMessage(topicId, manager, managerLid, 4, baseMsgId, topicName, nickname,
                text);
    }

    /**
     * 处理群设置通知的离线消息
     * @param headMap 消息头
     * @param body 消息xml体
     */
    private void parseSetInfoNotify(Map<String, String> headMap, String body) {
        long topicId = 0l;
        String topicName = null;
        String managerLid = null;
        long manager = 0l;
        String manager_nickname = null;
        int abi = 0;

        long baseMsgId = 0l;

        // Here s_basemsgid is optional; without it baseMsgId stays 0 and is passed on as 0.
        String s_basemsgid = headMap.get("s_basemsgid");
        if (StringUtils2.isNotEmpty(s_basemsgid)) {
            baseMsgId = Long.parseLong(s_basemsgid);
        }

        XmlPullParser parser = Xml.newPullParser();
        Reader input = null;
        try {
            // Parses the body parameter.
            input = new StringReader(body);
            parser.setInput(input);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Only topic elements are read. is_auto_name is stored in abi through
                        // getAttrIntOr with 0 as its fallback argument.
                        if ("topic".equals(parser.getName())) {
                            manager = getAttrLong(parser, "set_uid");
                            managerLid = parser.getAttributeValue(null, "set_lid");
                            manager_nickname = parser.getAttributeValue(null, "set_name");
                            topicName = parser.getAttributeValue(null, "name");//讨论组新名字
                            topicId = getAttrLong(parser, "topic_id");
                            abi = getAttrIntOr(parser, "is_auto_name", 0);
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("OfflineMsgResponse", "", e);
        } finally {
            IoUtils.closeQuietly(input);
        }

        // A notice without a new topic name is ignored entirely, even when the other fields are
        // present.
        if (manager == 0 || topicId == 0 || !StringUtils2.isNotEmpty(topicName)) { //群名称字段必须
            return;
        }

        String nickname = TopicLogic2.getInstance().getContactDisplayName(manager);
        if (StringUtils2.isNotEmpty(nickname)) {
        } else if (!StringUtils2.isNotEmpty(manager_nickname)) {
            if (StringUtils2.isNotEmpty(managerLid)) {
                nickname = managerLid;
            } else {
                nickname = Long.toString(manager);
            }
        } else {
            nickname = manager_nickname;
        }

        // The stored name is updated for every accepted notice. A kind-5 system message, with the
        // new name as its text, is produced only when is_auto_name is 0.
        TopicLogic2.getInstance().updateTopicName(topicId, topicName, abi);

        // 处理修改群组的通知
        if (abi == 0) {
            TopicLogic2.getInstance().sendTopicSystemMessage(topicId, manager, managerLid, 5, baseMsgId, topicName, nickname,
                    topicName);//群组修改通知
        }

    }

    /**
     * 处理群退出的离线消息
     * @param headMap 消息头
     * @param body 消息xml体
     */
    private void parseQuitNotify(Map<String, String> headMap, String body) {
        long topicId = 0;

        // Every value comes from the header map. topic_id, s_basemsgid and uid must all be present
        // or the notice is dropped, and a non-numeric value throws out to parseStream.
        String strTopicId = headMap.get("topic_id");
        if (StringUtils2.isNotEmpty(strTopicId)) {
            topicId = Long.parseLong(strTopicId);
        } else {
            return;
        }

        long baseMsgId = 0l;
        String s_basemsgid = headMap.get("s_basemsgid");
        if (StringUtils2.isNotEmpty(s_basemsgid)) {
            baseMsgId = Long.parseLong(s_basemsgid);
        } else {
            return;
        }

        long uid = 0;

        String struid = headMap.get("uid");
        if (StringUtils2.isNotEmpty(struid)) {
            uid = Long.parseLong(struid);
        } else {
            return;
        }

        String lid = headMap.get("lid");
        String quit_nickname = headMap.get("nickname");
        String topicName = headMap.get("topic_name");

        // The member is removed through handleMemberQuit before the notice is built. Its boolean
        // result is only logged and does not stop the notice.
        boolean retDo = TopicLogic2.getInstance()
                .handleMemberQuit(topicId, uid);
        LogUtil.I("OfflineMsgResponse", retDo + "");
        // Same name precedence as the other handlers, using the nickname and lid headers as
        // fallbacks.
        String nickname = TopicLogic2.getInstance().getContactDisplayName(uid);
        if (StringUtils2.isNotEmpty(nickname)) {
        } else if (!StringUtils2.isNotEmpty(quit_nickname)) {
            if (StringUtils2.isNotEmpty(lid)) {
                nickname = lid;
            } else {
                nickname = Long.toString(uid);
            }
        } else {
            nickname = quit_nickname;
        }

        // A missing topic name falls back to the localized default name, which is then passed as
        // both the topic name and the message text.
        if (!StringUtils2.isNotEmpty(topicName)) {
            topicName = HiApplication.context.getString(R.string.topic_default_name);
        }

        // 处理成员退出后的通知
        TopicLogic2.getInstance().sendTopicSystemMessage(topicId, uid, lid, 6, baseMsgId, topicName, nickname, topicName);
    }

    /**
     * 处理群创建的离线消息
     * @param headMap 消息头
     * @param body 消息xml体
     */
    private void parseCreateNotify(Map<String, String> headMap, String body) {
        // The type header must be numeric. A missing or non-numeric value throws here, which
        // aborts this packet and, through the catch in parseStream, every packet after it.
        int ret = Integer.valueOf(headMap.get("type")).intValue();
        long topicId = 0;
        String topicName = "";
        String owner_lid = "";
        String abiStr = null;

        String s_basemsgid = headMap.get("s_basemsgid");
        long baseMsgId = 0l;
        if (StringUtils2.isNotEmpty(s_basemsgid)) {
            baseMsgId = Long.parseLong(s_basemsgid);
        } else {
            return;
        }

        long owner_uid = 0l;
        int abi = 0;
        int inner_topic = 0;

        List<TopicMember> groupMember = new ArrayList<TopicMember>();

        XmlPullParser parser = Xml.newPullParser();
        Reader input = null;
        try {
            input = new StringReader(body);
            parser.setInput(input);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("topic".equals(parser.getName())) {
                            topicId = getAttrLong(parser, "topic_id");
                            owner_uid = getAttrLong(parser, "owner_uid");
                            owner_lid = parser.getAttributeValue(null, "owner_lid");
                            // abiStr is filled from owner_name and is later used as the creator's
                            // display-name fallback.
                            abiStr = parser.getAttributeValue(null, "owner_name");
                            topicName = parser.getAttributeValue(null, "name");//群名

                            abi = getAttrIntOr(parser, "is_auto_name", 0);
                            inner_topic = getAttrIntOr(parser, "inner_topic", 0);
                        }
                        if ("member".equals(parser.getName())) {
                            TopicMember member = new TopicMember();
                            member.friendId = getAttrLong(parser, "imid");
                            member.lid = parser.getAttributeValue(null, "lid");
                            member.display_name = parser.getAttributeValue(null, "name");
                            member.topicAbility = getAttrIntOr(parser, "topic_abi", 1);
                            // Members take the topic id read so far, so a member element placed
                            // before the topic element gets 0.
                            member.topicId = topicId;

                            groupMember.add(member);
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            LogUtil.e("OfflineMsgResponse", "", e);
        } finally {
            IoUtils.closeQuietly(input);
        }
        // For type 1 with a topic id and owner, buildTopicInfoNotifyText is called only when
        // members exist. A kind-23 message with null name, nickname and text follows either way.
        if (topicId != 0 && owner_uid != 0 && ret == 1) {
            if (!groupMember.isEmpty()) {
                TopicLogic2.getInstance().buildTopicInfoNotifyText(topicId, owner_uid, owner_lid, abiStr,
                        groupMember, abi, topicName, inner_topic);
            }
            TopicLogic2.getInstance().sendTopicSystemMessage(topicId, owner_uid, owner_lid, 23, baseMsgId, null, null,
                    null);
        } else if (topicId != 0 && owner_uid != 0 && !groupMember.isEmpty()) {
            String nickname = TopicLogic2.getInstance().getContactDisplayName(owner_uid);
            if (StringUtils2.isNotEmpty(nickname)) {
            } else if (!StringUtils2.isNotEmpty(abiStr)) {
                if (StringUtils2.isNotEmpty(owner_lid)) {
                    nickname = owner_lid;
                } else {
                    nickname = Long.toString(owner_uid);
                }
            } else {
                nickname = abiStr;
            }

            String orgString = TopicLogic2.getInstance().buildTopicInfoNotifyText(topicId, owner_uid, owner_lid,
                    abiStr, groupMember, abi, topicName, inner_topic);

            TopicLogic2.getInstance().sendTopicSystemMessage(topicId, owner_uid, owner_lid, 2, baseMsgId, null, nickname, orgString);

        }
    }


    /**
     * 解析离线包
     * @param stream 离线包信息
     */
    private synchronized void parseStream(byte[] stream) {
        // Both lists are replaced, so each call starts from empty collections instead of appending
        // to earlier results. Synchronized keeps two parses of one instance from interleaving.
        messages = new ArrayList<ChatMessage>();

        voiceEntities = new ArrayList<VoiceEntity>();

        ByteArrayInputStream byteStream = new ByteArrayInputStream(stream);
        // The stream is closed in the finally block on every exit path, including the early
        // breaks.
        try {
            // Each frame is a 12-byte prefix that is skipped, then a 4-byte length decoded by
            // ByteUtil.bytesToInt, then that many packet bytes. For a 60-byte stream holding one
            // frame of length 44, bytes 16 to 59 are dispatched, and the next skip returns 0 and
            // ends the loop.
            while (true) {
                try {
                    if (byteStream.skip(12) != 12) {
                        break;
                    }
                    byte[] byteLength = new byte[4];
                    if (byteStream.read(byteLength) == -1) {
                        break;
                    }
                    int length = ByteUtil.bytesToInt(byteLength);
                    // A negative length, or one larger than the whole stream, ends parsing, so a
                    // corrupt length never allocates more than the input size.
                    if (length < 0 || length > stream.length) {
                        break;
                    }
                    byte[] data = new byte[length];
                    int bytesread = byteStream.read(data);
                    // A short read means the frame is truncated; parsing stops without dispatching
                    // it.
                    if (bytesread == length) {

                        // The packet is cut after its last '>' so bytes after the closing tag are
                        // not passed on. For example, data of length 20 whose last '>' is at index
                        // 17 is dispatched as its first 18 bytes. A packet with no '>' at all ends
                        // the loop.
                        int index = -1;
                        for (int i = bytesread - 1; i >= 0; i--) {
                            if (data[i] == '>') {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            break;
                        }
                        if (index + 1 != bytesread) { //有多余字符
                            byte[] tempStr = new byte[index + 1];
                            System.arraycopy(data, 0, tempStr, 0, index + 1);
                            dispatchMessage(tempStr);
                        } else {
                            dispatchMessage(data);
                        }
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    // Any exception from reading or from the handlers, such as a malformed topic
                    // packet, stops the loop. Messages collected before it are kept.
                    e.printStackTrace();
                    break;
                }
            }
        } finally {
            IoUtils.closeQuietly(byteStream);
        }
    }

    /**
     * 上层消息处理
     * @param data 消息包信息
     */
    private void dispatchMessage(byte[] data) {
        // Packets that parsePacket cannot decode, or that carry IM_UNKNOWN status, are dropped
        // without a log entry.
        BaseResponse response = BaseResponse.parsePacket(data);
        if (response != null && response.statusCode != StausCode.IM_UNKNOWN) {
            String command = response.command;
            String superCommand = response.superCommand;
            // Chat notifications are converted through MsgNotifyResponse, flagged as offline and
            // synced, and appended in stream order.
            if (command.equals("msg_notify") || command.equals("tmsg_request")) {
                ChatMessage msg = new MsgNotifyResponse(response).notifyInfo;
                msg.isOffline = true;
                msg.isSynced = true;
                messages.add(msg);

            } else if ((superCommand != null) && (superCommand.equals("topic"))) {

                // Topic events are not stored in messages. Each handler acts on TopicLogic2
                // directly, using the packet's header map and XML body, and unknown topic commands
                // are ignored.
                switch (command) {
                    case "create_notify":
                        parseCreateNotify(response.getResponseHead(), response.xml);//群组创建
                        break;
                    case "add_member_notify":
                        parseAddMemberNotify(response.getResponseHead(), response.xml);
                        break;
                    case "delete_member_notify":
                        parseDeleteMemberNotify(response.getResponseHead(), response.xml);

                        break;
                    case "quit_notify":
                        parseQuitNotify(response.getResponseHead(), response.xml);
                        break;
                    case "set_info_notify":
                        parseSetInfoNotify(response.getResponseHead(), response.xml);
                        break;

                    default:
                        break;
                }
            }

        }

    }

    @Override
    public String toString() {
        // Delegates unchanged to BaseResponse.
        return super.toString();
    }
}
