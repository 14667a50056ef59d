/*
 * Turns the XML body of a contact query reply into Contact objects. The constructor copies the
 * header fields, sets bindFlag from the bind header and calls create(). create() looks up the
 * request type that ContactDataLogic.requestTypes recorded for this seq, and that type decides
 * which attributes parseFriend reads for each contact element, through a chain of FriendParser
 * readers that fill one Contact. A staff_detail element attaches to the most recent contact, and
 * each contact is appended to both contacts and contactList when its end tag is reached.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.StaffDetail;
import com.baidu.hi.logic.ContactDataLogic;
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
 * 联系人查询响应<br />
 */
public class ContactQueryResponse extends BaseResponse {
    private static final String TAG = "ContactQueryResponse";

    /**
     * Set from the bind header in the constructor before parsing. Only when it is true does
     * readStaffTimestamp read staff_timestamp.
     */
    boolean bindFlag;

    /**
     * Wraps the shared pull parser, positioned on one contact start tag, and fills a single new
     * Contact. Each reader returns this so the calls can be chained in parseFriend.
     */
    private class FriendParser {
        private final XmlPullParser pullParser;
        final Contact friend;

        FriendParser(final XmlPullParser pullParser) {
            this.pullParser = pullParser;
            friend = new Contact();
        }

        FriendParser readImId() {
            friend.imId = getAttrLong(pullParser, "imid");
            return this;
        }


        /**
         * A missing or empty status defaults to 1; otherwise the number before the first semicolon
         * is used, so "2;busy" gives 2. For the signed-in user the value is replaced by the
         * account's userStatus. Last, psp_status 1 together with cli_type 0 forces status 1 and
         * overrides both earlier results.
         */
        FriendParser readStatus() {
            String value = pullParser.getAttributeValue(null, "status");
            if (StringUtils2.isNotEmpty(value)) {
                String[] parts = value.split(";");
                friend.status = Integer.valueOf(parts[0]);
            } else {
                friend.status = 1;
            }
            if (null == AccountManager.getInstance().getCurrentAccount()
                    || friend.imId != AccountManager.getInstance().getCurrentImId()) {
            } else if (friend.imId == AccountManager.getInstance().getCurrentImId()) {
                friend.status = AccountManager.getInstance().getCurrentAccount().userStatus;
            }
            int pspStatus = getAttrIntOr(pullParser, "psp_status", -1);
            int terminalType = getAttrIntOr(pullParser, "cli_type", -1);
            if (pspStatus == 1 && terminalType == 0) {
                friend.status = 1;
            }
            return this;
        }

        FriendParser readClientType() {
            // cli_type falls back to -1 when it is absent. The pair psp_status 1 with cli_type 0
            // is rewritten to client type 2.
            friend.clientType = getAttrIntOr(pullParser, "cli_type", -1);
            // 更新前检测ClientType是否为空，如果为空需要更新一次
            int pspStatus = getAttrIntOr(pullParser, "psp_status", -1);
            if (pspStatus == 1 && friend.clientType == 0) {
                friend.clientType = 2;
            }

            return this;
        }

        FriendParser readPersonalComment() {
            friend.personalComment = pullParser.getAttributeValue(null, "personal_comment");
            return this;
        }

        /**
         * @Brief 读取nickname字段
         */
        FriendParser readNickname() {
            friend.friendNickname = pullParser.getAttributeValue(null, "nickname");
            return this;
        }

        /**
         * 读取baiduId字段
         * @return FriendParser
         */
        FriendParser readBaiduId() {
            friend.baiduId = pullParser.getAttributeValue(null, "baiduid");
            return this;
        }

        /**
         * 读取reqPhone字段
         */
        FriendParser readReqPhone() {
            friend.reqPhone = pullParser.getAttributeValue(null, "req_phone");
            return this;
        }

        /**
         * A non-empty value is split on semicolons: "a;b;png" gives "a.png" and "a;b" gives
         * "a.jpg". "a;" also gives "a.jpg", because split drops the trailing empty piece and
         * leaves one part. Without semicolons, "a.png" is kept and "a" becomes "a.jpg", while null
         * or empty is stored as it is. For the signed-in user the result is then replaced by the
         * account's head.
         */
        FriendParser readHead() {
            String value = pullParser.getAttributeValue(null, "head");
            if (StringUtils2.isNotEmpty(value)) {
                String[] md5 = value.split(";");
                if (md5.length == 3) { // head;md5;ext，完整路径fileName:head.ext
                    friend.head = md5[0] + "." + md5[2];
                } else if (2 == md5.length) { //完整路径fileName:head.jpg
                    friend.head = md5[0] + ".jpg";
                } else if (value.endsWith(";")) { //完整路径fileName:head.jpg
                    friend.head = md5[0] + ".jpg";
                } else {
                    if (2 == value.split("\\.").length) { //完整路径fileName:head.ext
                        friend.head = value;
                    } else {    //完整路径fileName:head.jpg
                        friend.head = value + ".jpg";
                    }
                }
            } else {
                friend.head = value;
            }
            //  如果返回的是当前用户的信息，HEAD字段值需要从内存中获取
            if (null == AccountManager.getInstance().getCurrentAccount()
                    || friend.imId != AccountManager.getInstance().getCurrentImId()) {
            } else if (friend.imId == AccountManager.getInstance().getCurrentImId()) {
                friend.head = AccountManager.getInstance().getCurrentAccount().head;
            }

            return this;
        }

        FriendParser readName() {
            friend.name = pullParser.getAttributeValue(null, "name");

            return this;
        }

        FriendParser readBirthday() {
            friend.birthday = pullParser.getAttributeValue(null, "birthday");

            return this;
        }

        FriendParser readPersonalDesc() {
            friend.personalDescription = pullParser.getAttributeValue(null, "personal_desc");

            return this;
        }

        FriendParser readSex() {
            friend.gender = getAttrInt(pullParser, "sex");

            return this;
        }

        FriendParser readTimestamp() {
            friend.timestamp = getAttrInt(pullParser, "timestamp");

            return this;
        }

        FriendParser readStaffTimestamp() {
            if (bindFlag) {
                friend.staffTimestamp = getAttrInt(pullParser, "staff_timestamp");
            }
            return this;
        }

        /**
         * Only bit 0 counts: 5 gives true and 4 gives false. A missing or empty attribute leaves
         * isBaiduer as the Contact started.
         */
        FriendParser readBaiduerInfo() {
            if (StringUtils2.isNotEmpty(pullParser.getAttributeValue(null, "baiduer_info"))) {
                friend.isBaiduer = (getAttrIntOr(pullParser, "baiduer_info", 0) & 0x01) == 1;
            }

            return this;
        }

        FriendParser readFriendeeRelation() {
            // A missing or empty relation is left unset, and any other value must parse as an
            // integer.
            String relation = pullParser.getAttributeValue(null, "friendee_relation");
            if (!TextUtils.isEmpty(relation)) {
                friend.setFriendeeRelation(Integer.parseInt(relation));
            }
            return this;
        }

        FriendParser readCorpRelation() {
            String relation = pullParser.getAttributeValue(null, "corp_relation");
            if (!TextUtils.isEmpty(relation)) {
                friend.setCorpRelation(Integer.parseInt(relation));
            }
            return this;
        }

        FriendParser readPspStatus() {
            friend.pspStatus = getAttrIntOr(pullParser, "psp_status", -1);

            return this;
        }

        Contact getFriend() {
            return friend;
        }
    }

    /**
     * 联系人不同情况会返回不同的字段
     */
    private Contact parseFriend(final XmlPullParser pullParser, final int type) {
        // type is the request type looked up in create(). Any value without its own case,
        // including -1, goes to the default branch, which reads the widest set of attributes. A
        // field that a case does not read keeps the new Contact's default.
        final FriendParser parser = new FriendParser(pullParser);

        // imid is read before the switch because readStatus and readHead compare it with the
        // current user's imid. The getFriend result here is unused.
        parser.readImId().getFriend();

        switch (type) {
            case 0: {
                parser.readStatus().readClientType();
                break;
            }
            case 1: {
                parser.readBaiduId().readStatus().readNickname().readHead().readName()
                        .readBaiduerInfo().readPersonalComment().readClientType().readPspStatus()
                        .readFriendeeRelation().readCorpRelation();
                break;
            }
            case 2: {
                parser.readPersonalComment().readClientType().readPspStatus();
                break;
            }
            case 3: {
                parser.readBirthday().readPersonalDesc().readSex().readHead();
                break;
            }
            case 5: {
                parser.readNickname().readPersonalComment().readHead();
                break;
            }
            case 7: {
                parser.readBaiduId()
                        .readFriendeeRelation()
                        .readStatus()
                        .readPspStatus()
                        .readClientType()
                        .readCorpRelation();
                break;
            }
            case 8: {
                parser.readBaiduId().readStatus().readPersonalComment()
                        .readNickname().readHead().readName().readBirthday()
                        .readPersonalDesc().readSex().readClientType().readPspStatus();
                parser.readBaiduerInfo();
                parser.readFriendeeRelation();
                break;
            }
            case 9: {
                parser.readBaiduId().readStatus().readPersonalComment()
                        .readNickname().readHead().readName().readBirthday()
                        .readPersonalDesc().readSex().readClientType().readPspStatus().readBaiduerInfo().readFriendeeRelation();
                break;
            }
            case 10: {
                parser.readBaiduId()
                        .readName();
                break;
            }
            case 11: {
                parser.readBaiduId().readStatus().readPersonalComment()
                        .readNickname().readHead().readName().readBirthday()
                        .readPersonalDesc().readSex().readClientType().readPspStatus().readBaiduerInfo().readFriendeeRelation();
                break;
            }
            default: {
                parser.readBaiduId().readStatus().readPersonalComment()
                        .readNickname().readHead().readName().readBirthday()
                        .readPersonalDesc().readSex().readClientType().readPspStatus().readBaiduerInfo().readFriendeeRelation()
                        .readCorpRelation();
                break;
            }
        }

        // These three readers run for every type: staff_timestamp (only when bindFlag is set),
        // timestamp and req_phone.
        parser.readStaffTimestamp().readTimestamp().readReqPhone();

        Contact friend = parser.getFriend();
        LogUtil.i(TAG, "createFriends::friend->" + friend);
        LogUtil.i(TAG, "createFriends::level->" + type);

        return friend;

    }

    private void create() {
        // The lists are created here, so they stay null when the body is null and create() is
        // never called.
        contacts = new ArrayList<>();
        contactList = new ArrayList<>();

        final XmlPullParser parser = Xml.newPullParser();
        final StringReader reader = new StringReader(xml);

        // Stays -1 when no request type was recorded for this seq, which sends every contact to
        // parseFriend's default branch.
        int searchWho = -1;
        if (ContactDataLogic.getInstance().requestTypes.containsKey(seq)) {
            searchWho = ContactDataLogic.getInstance().requestTypes.get(seq);
        }
        try {
            parser.setInput(reader);

            int eventType = parser.getEventType();
            Contact contact = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:

                        if ("contact".equals(parser.getName())) {
                            // contact is reused across elements: it holds the latest contact
                            // element until the next one replaces it.
                            contact = parseFriend(parser, searchWho);
                        }

                        // A staff_detail element attaches to the contact parsed last, and the
                        // break skips the rest of the START_TAG handling for it.
                        if ("staff_detail".equals(parser.getName())) {
                            contact.staffDetail = StaffDetail.parse(parser);
                            break;
                        }

                        if (null != contact && contact.imId != 0L && 0 != 0 && null == contact.staffDetail) {
                            throw new NullPointerException();
                        }

                        break;

                    case XmlPullParser.TEXT:
                        break;

                    case XmlPullParser.END_TAG:
                        // A contact is added only at its end tag, so one cut off by a parse error
                        // is not kept. The same object goes into both lists.
                        if ("contact".equals(parser.getName()) && null != contact) {
                            contacts.add(contact);
                            contactList.add(contact);
                        }

                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (final XmlPullParserException | IOException e) {
            // Errors are logged and swallowed. Contacts whose end tag was already reached stay in
            // both lists.
            LogUtil.e(TAG, "", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public List<Contact> contacts;

    public List<Contact> contactList;

    /**
     * contact:query 的收发 key.
     */
    public static String getCommandName() {
        return "contact:query";
    }

    /**
     * Header fields, including seq and xml, and bindFlag must all be set before create(), because
     * parsing reads all three.
     */
    public ContactQueryResponse(final BaseResponse base) {
        this.superCommand = base.superCommand;
        this.command = base.command;
        this.type = base.type;
        this.version = base.version;
        this.seq = base.seq;
        this.contentLength = base.contentLength;
        this.contentType = base.contentType;
        this.statusCode = base.statusCode;
        this.xml = base.xml;
        this.setLogId(base.getLogId());
        String bind = base.getHeader("bind");
        // Only "1" or "true" turns bindFlag on; a missing header or any other value leaves it
        // false.
        if ("1".equals(bind) || "true".equals(bind)) {
            bindFlag = true;
        } else {
            bindFlag = false;
        }
        if (xml != null) {
            create();
        }
    }
}
