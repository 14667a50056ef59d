/*
 * Turns a conference-list query reply into a list of ConferenceMessage objects. The constructor
 * copies the base response, reads the paging headers, and calls create() when there is XML.
 * create() walks the conf elements. Each conf carries a Base64 data attribute that decodes to a
 * header block and an XML body, separated by a blank line. For each conf, parseHeaders fills the
 * shared headers map and returns the body, and parseConf then reads that map and the body.
 * parseHeaders must therefore run before parseConf for every conf, because the map is cleared and
 * refilled each time.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.voice.entities.ConferenceMessage;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall.CallType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * MultimediaQueryConfListResponse
 *
 */
public class MultimediaQueryConfListResponse extends BaseResponse {

    /**
     * uid, time, index and limit are set only for SUCCESS or HAS_MORE replies and otherwise stay
     * 0.
     */
    private long uid;

    private long time;

    private int index;

    private int limit;

    /**
     * Set only when the status is HAS_MORE and a conflist tag is seen; otherwise it stays 0.
     */
    public int nextIndex;

    /**
     * Built fresh by create(), so it stays null when the reply has no XML.
     */
    private List<ConferenceMessage> confs;

    /**
     * Filled by parseHeaders, which clears it first, so it holds only the headers of the conf
     * being parsed.
     */
    private final Map<String, String> headers = new HashMap<String, String>();

    /**
     * @param resp baseResponse
     */
    public MultimediaQueryConfListResponse(BaseResponse resp) {
        this.superCommand = resp.superCommand;
        this.command = resp.command;
        this.type = resp.type;
        this.version = resp.version;
        this.seq = resp.seq;
        this.contentLength = resp.contentLength;
        this.contentType = resp.contentType;
        this.statusCode = resp.statusCode;
        this.xml = resp.xml;
        this.setLogId(resp.getLogId());

        if (this.statusCode == StausCode.SUCCESS || this.statusCode == StausCode.HAS_MORE) {
            this.uid = resp.getLongHeader("uid");
            this.time = resp.getLongHeader("time");
            this.index = resp.getIntHeader("index");
            this.limit = resp.getIntHeader("limit");
        }

        // Without XML, create() never runs and getConfs returns null.
        if (xml != null) {
            create();
        }
    }

    /**
     * Conf
     */
    private void parseConf(ConferenceMessage conf, String xml) {
        // Values come from the headers map that parseHeaders filled for this same conf, and
        // getConfHeader returns null for a missing key.
        String method = getConfHeader("method");
        if (method.equalsIgnoreCase("create_notify")
            || method.equalsIgnoreCase("add_member_notify")) {
            conf.setVersion(getConfHeader("version"));
            // For type 1 (DOUBLE), the conf is pending when call_type is absent or non-numeric,
            // since that yields the -1 default, and action is 1. Any other type is MULTI, with
            // action 2 for create_notify and 3 for add_member_notify.
            if (Integer.parseInt(getConfHeader("type")) == 1) {
                conf.setPending(getConfHeaderIntOr("call_type", -1) == -1);
                conf.setAudioMode(CallType.DOUBLE);
                conf.setAction(1);
            } else {
                conf.setAudioMode(CallType.MULTI);
                if (method.equalsIgnoreCase("create_notify")) {
                    conf.setAction(2);
                } else if (method.equalsIgnoreCase("add_member_notify")) {
                    conf.setAction(3);
                }
            }
            conf.setBaseMsgId(Long.parseLong(getConfHeader("s_basemsgid")));
            conf.setUid(Long.parseLong(getConfHeader("uid")));
            conf.setId(Long.parseLong(getConfHeader("id")));
            conf.setCid(Long.parseLong(getConfHeader("cid")));
            conf.setSubject(getConfHeader("sid"));
            // The conf is added to confs only inside this branch, so a conf with an empty body is
            // dropped even when its headers were read.
            if (xml != null && xml.length() > 0) {
                Participant owner = null;
                List<Participant> members = new ArrayList<Participant>();
                XmlPullParser parser = Xml.newPullParser();
                StringReader sr = new StringReader(xml);
                try {
                    parser.setInput(sr);
                    for (int eType = parser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = parser
                            .next()) {
                        switch (eType) {
                            case XmlPullParser.START_TAG:
                                // If several inviter tags appear, the last one becomes the owner;
                                // with none, the owner is set to null.
                                if ("inviter".equals(parser.getName())) {
                                    owner = new Participant();
                                    owner.imid = getAttrLong(parser, "imid");
                                    owner.lid = parser.getAttributeValue(null, "lid");
                                    owner.nickname = parser.getAttributeValue(null, "name");
                                    owner.phoneNumber = parser.getAttributeValue(null, "phone");
                                }
                                if ("member".equals(parser.getName())) {
                                    Participant member = new Participant();
                                    member.imid = getAttrLong(parser, "imid");
                                    member.lid = parser.getAttributeValue(null, "lid");
                                    member.nickname = parser.getAttributeValue(null, "name");
                                    member.phoneNumber = parser.getAttributeValue(null, "phone");
                                    String phoneType = parser.getAttributeValue(null, "phone_type");
                                    // A non-numeric or absent phone_type leaves sortIndex at the
                                    // Participant default.
                                    if (StringUtils2.isNumeric(phoneType)) {
                                        member.sortIndex = Integer.valueOf(phoneType);
                                    }
                                    member.setState(getAttrInt(parser, "state"));
                                    members.add(member);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (XmlPullParserException e) {
                    LogUtil.e("MultimediaQueryConfListResponse", "", e);
                } catch (IOException e) {
                    LogUtil.e("MultimediaQueryConfListResponse", "", e);
                } finally {
                    IoUtils.closeQuietly(sr);
                }
                conf.setOwner(owner);
                conf.setMembers(members);
                confs.add(conf);
            }
        }
    }

    /**
     * Starts each call with a new empty list, then fills it only for SUCCESS or HAS_MORE replies.
     */
    private void create() {
        // 根据XML构建数据对象
        confs = new ArrayList<ConferenceMessage>();
        if (this.statusCode == StausCode.SUCCESS || this.statusCode == StausCode.HAS_MORE) {
            XmlPullParser parser = Xml.newPullParser();
            StringReader sr = new StringReader(super.xml);
            try {
                parser.setInput(sr);
                for (int eType = parser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = parser
                        .next()) {
                    switch (eType) {
                        case XmlPullParser.START_TAG:
                            // The conflist index is taken as the next paging start only when more
                            // results remain.
                            if ("conflist".equals(parser.getName())
                                    && this.statusCode == StausCode.HAS_MORE) {
                                this.nextIndex = getAttrInt(parser, "index");
                            }
                            if ("conf".equals(parser.getName())) {
                                ConferenceMessage conf = new ConferenceMessage();
                                // A flag of 0 marks the conf as recording; any other value marks
                                // it as not recording.
                                conf.setRecording(getAttrInt(parser, "flag") == 0);
                                // The data attribute is decoded, split into headers and body, and
                                // the body goes to parseConf, which is the order parseConf relies
                                // on.
                                String data = decodeData(parser.getAttributeValue(null, "data"));
                                data = parseHeaders(data);
                                parseConf(conf, data);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (XmlPullParserException e) {
                LogUtil.e("MultimediaQueryConfListResponse", "", e);
            } catch (IOException e) {
                LogUtil.e("MultimediaQueryConfListResponse", "", e);
            } finally {
                IoUtils.closeQuietly(sr);
            }
        }
    }

    // 还原解码data
    private String decodeData(String data) {
        // Base64 bytes are turned into a String with the platform default charset.
        return new String(
                Base64Util.decode(data));
    }

    private String getConfHeader(String key) {
        if (headers.containsKey(key)) {
            return headers.get(key);
        }
        return null;
    }

    /**
     * Parses the trimmed header value and falls back to the default when the value is absent or
     * not an integer. For example, " 2 " gives 2, while "x" gives defaultValue.
     */
    private int getConfHeaderIntOr(String key, int defaultValue) {
        String value = getConfHeader(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // 解析header和xml
    private String parseHeaders(String data) {
        // Cleared so that headers from the previous conf cannot leak into this one.
        headers.clear();
        String header;
        String xml;
        // Splits at the first blank line. For "method=create_notify\r\ntype=1\r\n\r\n<x/>", the
        // header is the two lines before the blank line and the body is "<x/>".
        int index = data.indexOf("\r\n\r\n");
        if (index >= 0) {
            header = data.substring(0, index);
        } else {
            header = data;
        }
        xml = data.substring(index + 4);
        BufferedReader reader = new BufferedReader(new StringReader(header));
        String l;
        int lineCount = 0;
        LogUtil.i("xml", xml);
        try {
            while ((l = reader.readLine()) != null) {
                // A line containing "=" wins over ":". Only the first two parts are kept, so
                // "a=b=c" stores a→b, and "a=" stores a→"" because split drops trailing empty
                // parts.
                if (l.contains("=")) {
                    String[] split = l.split("=");
                    headers.put(split[0], split.length > 1 ? split[1] : "");
                } else if (l.contains(":")) {
                    String[] split = l.split(":");
                    if (split.length == 2) {
                        headers.put(split[0], split[1]);
                    }
                } else if (lineCount == 0 && l.contains(" ")) {
                    String[] split = l.split(" ");
                    if (split.length == 4) {
                        headers.put("super_method", split[0]);
                        headers.put("version", split[1]);
                    } else {
                        LogUtil.e("MultimediaQueryConfListResponse", "error Response!");
                        // a malformed first line is not counted
                        continue;
                    }
                }
                lineCount++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An empty body makes parseConf skip member parsing and leave the conf out of confs.
            xml = "";
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                LogUtil.e("MultimediaQueryConfListResponse", "", e);
            }
        }
        return xml;
    }

    /**
     * Returns the internal list itself, or null when the reply carried no XML.
     */
    public List<ConferenceMessage> getConfs() {
        return confs;
    }
}
