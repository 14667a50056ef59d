/*
 * Turns the XML body of a contact-change notification into update records. The constructor copies
 * the header fields from a generic response. When there is a body, it walks it once with a pull
 * parser. A contact element whose imid equals the signed-in user's fills a fresh UserAccount
 * wrapped in selfTracker, and any other contact element fills a fresh Contact wrapped in
 * friendTracker; each attribute that is present is stored and also flagged on the tracker, so only
 * fields that appear in the message are marked. Each resource element appends one ClientInfo to
 * peerResources, and parse errors are logged while keeping whatever was read before the failure.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.holder.FriendCVBuilder;
import com.baidu.hi.db.holder.UserProfileCVBuilder;
import com.baidu.hi.entity.ClientInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 联系人通知。当好友的某些信息发生变更时，会做出通知。
 */
public class ContactNotifyResponse extends BaseResponse {

    private static final String TAG = "ContactNotifyResponse";

    /**
     * Set only when a contact element for someone other than the current user is seen. A later
     * such element replaces it, so it describes the last one, and it stays null when there is
     * none.
     */
    public FriendCVBuilder friendTracker;

    /**
     * Set only when a contact element carries the signed-in user's imid, and replaced by any later
     * one. It stays null otherwise.
     */
    public UserProfileCVBuilder selfTracker;

    /**
     * Stays -1 unless a friend contact element carries a numeric info_open_level attribute.
     */
    public int infoOpenLevel = -1;

    /**
     * Gets one entry per resource element, in document order, and stays empty when the body has
     * none.
     */
    public final List<ClientInfo> peerResources = new ArrayList<>();

    /**
     * Header fields are copied before create() runs, because parsing reads xml. With a null body
     * the trackers stay null and peerResources stays empty.
     */
    public ContactNotifyResponse(final BaseResponse base) {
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
        if (xml != null) {
            create();
        }
    }


    /**
     * Only START_TAG events do any work; text and end tags are passed over. Each element is read
     * entirely from its own attributes, so nesting does not change the result.
     */
    private void create() {
        final XmlPullParser parser = Xml.newPullParser();
        final StringReader reader = new StringReader(xml);

        try {
            parser.setInput(reader);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("contact".equals(parser.getName())) {
                            final long contact_imId = getAttrLong(parser, "imid");
                            // Matching the signed-in user's imid sends the element to the self
                            // branch, and every other imid is treated as a friend.
                            if (contact_imId == AccountManager.getInstance().getCurrentImId()) {
                                LogUtil.d(TAG, "=============>contact notify xml imid is nowuser!!");
                                final UserAccount account = new UserAccount();
                                selfTracker = new UserProfileCVBuilder(account);
                                if (null != parser.getAttributeValue(null, "sex")) {
                                    // A non-numeric value keeps the sex the new account starts
                                    // with.
                                    account.sex = parseInt(parser.getAttributeValue(null, "sex"), account.sex);
                                    selfTracker.withGender();
                                }
                                if (null != parser.getAttributeValue(null, "friendly_level")) {
                                    // friendly_level is written straight onto the in-memory
                                    // current account rather than onto the new account. No tracker
                                    // flag is set for it, so it is not part of selfTracker's
                                    // update.
                                    final UserAccount current = AccountManager.getInstance().getCurrentAccount();
                                    current.friendlyLevel = parseInt(parser.getAttributeValue(null, "friendly_level"), current.friendlyLevel);
                                }
                                if (null != parser.getAttributeValue(null, "personal_comment")) {
                                    account.personalComment = String.valueOf(parser.getAttributeValue(null, "personal_comment"));
                                    selfTracker.withPersonalComment();
                                }
                                if (null != parser.getAttributeValue(null, "birthday")) {
                                    account.birthday = String.valueOf(parser.getAttributeValue(null, "birthday"));
                                    selfTracker.withBirthday();
                                }
                                if (null != parser.getAttributeValue(null, "email")) {
                                    account.email = String.valueOf(parser.getAttributeValue(null, "email"));
                                    selfTracker.withEmail();
                                }
                                // Unlike the other self attributes, an empty head is skipped here
                                // as well as a missing one. The raw value is passed through
                                // ToastUtil.parseHeadMd5 before it is stored.
                                if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "head"))) {
                                    account.head = ToastUtil.parseHeadMd5(parser.getAttributeValue(null, "head"));
                                    selfTracker.withHeadMd5();
                                }
                                if (null != parser.getAttributeValue(null, "name")) {
                                    account.name = String.valueOf(parser.getAttributeValue(null, "name"));
                                    selfTracker.withName();
                                }
                                if (null != parser.getAttributeValue(null, "nickname")) {
                                    account.nickname = String.valueOf(parser.getAttributeValue(null, "nickname"));
                                    selfTracker.withNickname();
                                }
                                if (null != parser.getAttributeValue(null, "phone")) {
                                    account.phone = String.valueOf(parser.getAttributeValue(null, "phone"));
                                    selfTracker.withPhone();
                                }
                                // The value is stored on the account but no tracker flag is set
                                // for it. A non-numeric value gives -1, which leaves the policy
                                // unchanged.
                                if (null != parser.getAttributeValue(null, "tmsg_policy")) {
                                    account.tmsgPolicy = parseInt(parser.getAttributeValue(null, "tmsg_policy"), -1);
                                }
                                LogUtil.d(TAG, "=============>user is " + account);
                            } else {
                                final Contact contact = new Contact();
                                friendTracker = new FriendCVBuilder(contact);
                                // imid is copied onto the contact so the friend update can be
                                // matched to its record, and it carries no tracker flag.
                                contact.imId = contact_imId;
                                String value = parser.getAttributeValue(null, "status");
                                if (!TextUtils.isEmpty(value)) {
                                    // Only the part before the first semicolon is used, so
                                    // "3;away" gives status 3.
                                    String[] parts = value.split(";");
                                    contact.status = parseInt(parts[0], -1);
                                    friendTracker.withStatus();
                                }

                                if (null != (value = parser.getAttributeValue(null, "personal_comment"))) {
                                    contact.personalComment = value;
                                    friendTracker.withPersonalComment();
                                }

                                if (null != (value = parser.getAttributeValue(null, "nickname"))) {
                                    contact.friendNickname = value;
                                    friendTracker.withNickname();
                                }

                                // An empty head is stored as empty. Otherwise "a;b;png" splits
                                // into three parts and becomes "a.png", while any other semicolon
                                // count keeps the whole string: "a.png" (one dot) is kept, "a"
                                // becomes "a.jpg" and "a;b" becomes "a;b.jpg". The head flag is
                                // set in every case where the attribute exists.
                                if (null != (value = parser.getAttributeValue(null, "head"))) {
                                    if (value.length() > 0) {
                                        String[] parts = value.split(";");
                                        if (parts.length != 3) {
                                            if (2 == value.split("\\.").length) {
                                                contact.head = value;
                                            } else {
                                                contact.head = value + ".jpg";
                                            }
                                        } else {
                                            StringBuilder sb = new StringBuilder();
                                            sb.append(parts[0]).append(".").append(parts[2]);
                                            contact.head = sb.toString();
                                        }
                                    } else {
                                        contact.head = value;
                                    }
                                    friendTracker.withHeadMd5();
                                }

                                if (null != (value = parser.getAttributeValue(null, "name"))) {
                                    contact.name = value;
                                    friendTracker.withName();
                                }

                                if (null != (value = parser.getAttributeValue(null, "birthday"))) {
                                    contact.birthday = value;
                                    friendTracker.withBirthday();
                                }

                                if (null != (value = parser.getAttributeValue(null, "personal_desc"))) {
                                    contact.personalDescription = value;
                                    friendTracker.withPersonalDescription();
                                }

                                if (null != (value = parser.getAttributeValue(null, "sex"))) {
                                    contact.gender = parseInt(value, 0);
                                    friendTracker.withGender();
                                }

                                if (null != (value = parser.getAttributeValue(null, "cli_type"))) {
                                    contact.clientType = parseInt(value, -1);
                                    friendTracker.withTerminalType();
                                }

                                if (null != (value = parser.getAttributeValue(null, "timestamp"))) {
                                    contact.timestamp = parseInt(value, 0);
                                    friendTracker.withTimestamp();
                                }

                                if (null != parser.getAttributeValue(null, "baiduer_info")) {
                                    // Only bit 0 is tested: 3 gives 3 & 1 = 1, so true, while 2
                                    // gives false.
                                    contact.isBaiduer = (getAttrIntOr(parser, "baiduer_info", 0) & 0x01) == 1;
                                    friendTracker.withIsBaiduer();
                                }

                                // This value is not tied to friendTracker. It goes into the
                                // response field, and a missing or non-numeric value leaves the
                                // earlier value in place.
                                value = parser.getAttributeValue(null, "info_open_level");
                                if (StringUtils2.isNumeric(value)) {
                                    infoOpenLevel = Integer.valueOf(value);
                                }

                                if (null != (value = parser.getAttributeValue(null, "psp_status"))) {
                                    contact.pspStatus = parseInt(value, -1);
                                    // The tracker is told through passThrough rather than through
                                    // a named field flag.
                                    friendTracker.passThrough();
                                }

                                // 更新前检测ClientType是否为空，如果为空需要更新一次
                                if (contact.clientType == -1) {
                                    if (contact.pspStatus == 1) {
                                        contact.clientType = 2;
                                        contact.status = 1;
                                        friendTracker.withTerminalType();
                                        friendTracker.withStatus();

                                    } else if (contact.pspStatus == 0) {
                                        contact.clientType = 2;
                                        contact.status = 5;
                                        friendTracker.withTerminalType();
                                        friendTracker.withStatus();
                                    }
                                }
                            }
                        } else if ("resource".equals(parser.getName())) {
                            // Each resource element becomes its own ClientInfo, so several
                            // elements give several entries.
                            final ClientInfo peerinfo = new ClientInfo();
                            peerinfo.platform = getAttrInt(parser, "platform");
                            peerinfo.time = getAttrLong(parser, "time");
                            peerinfo.device = getAttrNonBlank(parser, "device");
                            peerinfo.status = getAttrInt(parser, "status");
                            // A missing or empty device name is filled in from the platform code:
                            // 8 gives Android, 16 IPhone, 2 PC, 1 Web hi and 4 MAC. Any other code
                            // leaves the device as it was read.
                            if (peerinfo.device == null || peerinfo.device.isEmpty()) {
                                switch (peerinfo.platform) {
                                    case 8:
                                        peerinfo.device = "Android";
                                        break;
                                    case 16:
                                        peerinfo.device = "IPhone";
                                        break;
                                    case 2:
                                        peerinfo.device = "PC";
                                        break;
                                    case 1:
                                        peerinfo.device = "Web hi";
                                        break;
                                    case 4:
                                        peerinfo.device = "MAC";
                                        break;

                                }
                            }
                            peerinfo.location = getAttrNonBlank(parser, "location");
                            LogUtil.d(TAG, "MultiPeer::ContactNotifyResponse =============> peerinfo is :" + peerinfo.platform + ";" + peerinfo.time + ";" + peerinfo.device + ";" + peerinfo.status + ";" + peerinfo.location);
                            peerResources.add(peerinfo);
                        }
                        break;

                    case XmlPullParser.TEXT:
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    default:
                        break;
                }

                // Advancing here, after the switch, is what moves the loop on to the next event.
                // Every branch breaks rather than returning, so each event is visited exactly
                // once.
                eventType = parser.next();
            }
        } catch (final XmlPullParserException | IOException e) {
            LogUtil.e(TAG, "", e);
        } finally {
            // The reader is closed whether or not parsing succeeded.
            IoUtils.closeQuietly(reader);
        }
    }
}
