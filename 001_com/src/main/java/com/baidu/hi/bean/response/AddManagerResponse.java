/*
 * Builds a manager-added notification from a generic BaseResponse. The constructor copies the
 * header fields, reads the s_basemsgid header, trims the XML body and runs create(), which walks
 * the body with a pull parser. Each manager element yields one entry in managerIds and one
 * SysMessage. That message carries the group id, the manager's imid and a time derived from the
 * base message id. Both lists stay null when the body is null or empty.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AddManagerResponse extends BaseResponse {

    private final long baseMsgId;

    public long gid;

    public List<Long> managerIds = null;

    private List<SysMessage> sysMessages;

    public AddManagerResponse(BaseResponse baseResponse) {
        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        xml = baseResponse.xml;
        baseMsgId = baseResponse.getLongHeader("s_basemsgid");

        if (!TextUtils.isEmpty(xml)) {
            // Drops anything after the last '>' before parsing; a body with no '>' at all becomes
            // an empty string.
            xml = xml.substring(0, xml.lastIndexOf(">") + 1);
            create();
        }
    }

    private void create() {
        managerIds = new ArrayList<>();
        sysMessages = new ArrayList<>();
        XmlPullParser xmlReader = Xml.newPullParser();
        StringReader stringReader = new StringReader(xml);
        try {
            xmlReader.setInput(stringReader);
            int eventType = xmlReader.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("add_manager_notify".equalsIgnoreCase(xmlReader.getName())) {
                        // gid is read here and then used by later manager tags, so a manager
                        // element seen before this tag gets the group id read so far, which starts
                        // at 0.
                        gid = getAttrLong(xmlReader, "gid");
                    }
                    if ("manager".equals(xmlReader.getName())) {
                        long uid = getAttrLong(xmlReader, "imid");
                        managerIds.add(uid);

                        SysMessage sysMessage = new SysMessage();
                        sysMessage.setVerType(2);
                        sysMessage.setReqType(10006);
                        sysMessage.setBaseMsgId(baseMsgId);
                        // The time is the base id shifted right by 20 bits, e.g. 3145728 >> 20
                        // gives "3".
                        sysMessage.setMsgTime((baseMsgId >> 20) + "");
                        sysMessage.setToAccount(gid + "");
                        sysMessage.setFinisherUid(uid);

                        sysMessages.add(sysMessage);
                    }
                    break;
                }
                eventType = xmlReader.next();
            }
        } catch (Exception e1) {
            // Any failure ends the walk, and the entries added before it stay in both lists.
            LogUtil.e("GroupAddManagerNotifyResponse", "", e1);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }

    public List<SysMessage> getSysMessages() {
        return sysMessages;
    }
}
