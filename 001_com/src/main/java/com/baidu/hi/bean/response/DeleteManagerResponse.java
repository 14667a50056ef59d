/*
 * Builds a manager-removed notification from a generic BaseResponse, following the add-manager
 * case. The header fields are copied and s_basemsgid is read. create() then pull-parses the body
 * into one managerIds entry and one SysMessage per manager element. Each message uses the group id
 * from the delete_manager_notify tag. Both lists remain null only when the body is null.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteManagerResponse extends BaseResponse {

    private final long baseMsgId;

    public long gid;

    public List<Long> managerIds = null;

    private List<SysMessage> sysMessages;

    public DeleteManagerResponse(BaseResponse baseResponse) {

        superCommand = baseResponse.superCommand;
        command = baseResponse.command;
        type = baseResponse.type;
        version = baseResponse.version;
        seq = baseResponse.seq;
        contentLength = baseResponse.contentLength;
        contentType = baseResponse.contentType;
        statusCode = baseResponse.statusCode;
        baseMsgId = baseResponse.getLongHeader("s_basemsgid");
        xml = baseResponse.xml;

        // Only null is skipped here; an empty body still reaches create(), so the lists are
        // allocated.
        if (xml != null) {
            // lastIndexOf returns -1 when there is no '>', so such a body becomes an empty string.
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
                        if ("delete_manager_notify".equalsIgnoreCase(xmlReader.getName())) {
                            // This tag must come before the manager elements, because each
                            // SysMessage copies gid at the moment its manager tag is read.
                            gid = getAttrLong(xmlReader, "gid");
                        }
                        if ("manager".equals(xmlReader.getName())) {
                            long uid = getAttrLong(xmlReader, "imid");
                            managerIds.add(uid);

                            SysMessage sysMessage = new SysMessage();
                            sysMessage.setVerType(2);
                            sysMessage.setReqType(10007);
                            sysMessage.setBaseMsgId(baseMsgId);
                            // The time string is baseMsgId >> 20, e.g. 2097152 becomes "2".
                            sysMessage.setMsgTime((baseMsgId >> 20) + "");
                            sysMessage.setToAccount(gid + "");
                            sysMessage.setFinisherUid(uid);

                            sysMessages.add(sysMessage);
                        }
                        break;
                }
                eventType = xmlReader.next();
            }
        } catch (XmlPullParserException e) {
            LogUtil.e("GroupAddManagerNotifyResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("GroupAddManagerNotifyResponse", "", e);
        } finally {
            IoUtils.closeQuietly(stringReader);
        }
    }

    public List<SysMessage> getSysMessages() {
        return sysMessages;
    }
}
