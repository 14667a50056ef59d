/*
 * Parses a friend-change notification from the response XML into updated Contact objects and into
 * change codes for friends, teams and blocks. The constructor copies the header fields of a
 * generic BaseResponse and then runs create. create walks the XML with a pull parser and acts only
 * on start tags. Each friend element yields one Contact, taken from ContactManager when it returns
 * one for that imid and otherwise built fresh, and only the attributes present are written onto
 * it. Team and block entries go into maps that are created by their enclosing set elements.
 */
package com.baidu.hi.bean.response;

import android.support.v4.util.LongSparseArray;
import android.util.Xml;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 有变更好友的IMID.
 */
public class FriendChangeResponse extends BaseResponse {
    // 更新的好友信息

    public List<Contact> friends;
    // 更新的好友变更信息
    public LongSparseArray<Integer> friendChanges;
    // 更新的群变更信息
    public HashMap<String,String> teamChanges;
    //更新的blocked好友
    public HashMap<String,String> blockChanges;

    public FriendChangeResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        setLogId(response.getLogId());

        // Without XML, create never runs and all four collections stay null.
        if (this.xml != null) {
            create();
        }
    }

    private void create() {
        friends = new ArrayList<>();
        friendChanges = new LongSparseArray<>();
        StringReader stringReader = null;
        try {
            final XmlPullParser parser = Xml.newPullParser();
            LogUtil.i("FriendChangeResponse", xml);
            stringReader = new StringReader(xml);
            parser.setInput(stringReader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("friend".equals(parser.getName())) {
                            // The contact returned here is the one whose fields are set below;
                            // when none is returned, a new Contact holding just the imid and
                            // contact type 1 is used.
                            final long friendImId = getAttrLong(parser, "imid");
                            Contact friend = ContactManager.getInstance().getContact(friendImId);
                            if (friend == null) {
                                friend = new Contact();
                                friend.imId = friendImId;
                                friend.setContactType(1);
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "team"))) {
                                friend.teamId = getAttrInt(parser, "team");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "validated"))) {
                                friend.validated = getAttrInt(parser, "validated");
                            }
                            // Unlike team and validated, the nickname is taken whenever the
                            // attribute exists, so an empty monicker is stored as empty.
                            if (parser.getAttributeValue(null, "monicker") != null) {
                                friend.moniker = parser.getAttributeValue(null, "monicker");
                            }
                            if (StringUtils2.isNotEmpty(parser.getAttributeValue(null, "change"))) {
                                // Keyed by imid, so a friend element repeated with a change code
                                // keeps only the last code.
                                friendChanges.put(friendImId, getAttrInt(parser, "change"));
                            }
                            // Every friend element appends one entry, so an imid repeated in the
                            // XML appears twice in friends.
                            friends.add(friend);
                        }

                        if ("team_change_set".equals(parser.getName())) {
                            // The map exists only after a team_change_set element is seen, and it
                            // stays null when the set is absent. Team entries are stored as raw
                            // tid and change strings.
                            teamChanges = new HashMap<>();
                        }

                        if ("team".equals(parser.getName())) {
                            String tid = parser.getAttributeValue(null,"tid");
                            String change = parser.getAttributeValue(null,"change");
                            teamChanges.put(tid,change);
                        }

                        if ("block_change_set".equals(parser.getName())) {
                            // Same pattern for blocked friends: the map is created by
                            // block_change_set and filled from block elements keyed by the imid
                            // string.
                            blockChanges = new HashMap<>();
                        }

                        if ("block".equals(parser.getName())) {
                            String imid = parser.getAttributeValue(null, "imid");
                            String change = parser.getAttributeValue(null, "change");
                            blockChanges.put(imid,change);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any failure is logged and ends parsing, leaving the collections with whatever was
            // added before it.
            LogUtil.e("FriendChangeResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }
}
