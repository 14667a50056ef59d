/*
 * Reads a notification that group ownership moved. The base message key comes from the s_basemsgid
 * header, and create() takes the group id from the transfer tag, then reads member tags whose type
 * attribute sorts them into a from side and a to side. The to side fills newOwnerId, the public
 * result, while the from-side id and both names are kept private. Any exception is printed as a
 * stack trace and ends parsing.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class TopicTransferNotifyResponse extends BaseResponse {

    private long fromId;
    public long newOwnerId;
    public long topicId;
    private String toName;
    private String fromName;
    /**
     * Declared in this class, so the constructor's type = rsp.type and the checks in create() use
     * this field rather than any inherited one.
     */
    private String type;
    public final long msgKeyOne;

    /**
     * 构造函数
     * @param rsp BaseResponse
     */
    public TopicTransferNotifyResponse(BaseResponse rsp) {
                superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;
        msgKeyOne = rsp.getLongHeader("s_basemsgid");
        if (xml != null) {
            create();
        }
    }

    private void create()
    {
        XmlPullParser parser = Xml.newPullParser();
        StringReader buffer = new StringReader(xml);

        try
        {
            parser.setInput(buffer);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                    {
                        if (parser.getName().equals("transfer"))
                        {
                            topicId = getAttrLong(parser, "topic_id");
                        }
                        // A member tag is only read while type is non-null, and each read replaces
                        // type with that member's type attribute.
                        if (type != null
                                && parser.getName().equals("member"))
                        {
                            type = getAttrNonBlank(parser,"type");
                            // "from" fills the former owner, "to" fills the new owner, and any
                            // other value is ignored.
                            if (type.equals("from"))
                            {
                                fromId = getAttrLong(parser, "imid");
                                fromName= getAttrNonBlank(parser,"name");
                            }else if (type.equals("to"))
                            {
                                newOwnerId = getAttrLong(parser, "imid");
                                toName= getAttrNonBlank(parser,"name");
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            IoUtils.closeQuietly(buffer);
        }
    }

}
