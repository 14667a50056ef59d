/*
 * Turns a generic server response into the answer to a conference-state query. On a SUCCESS status
 * the constructor reads uid from its header and, if a body is present, create() parses each conf
 * element into a Conference appended to entries. For any other status entries stays empty and uid
 * stays 0.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.VoiceCall.CallState;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 查询会话状态返回。
 */

public class MultimediaQueryConfStateResponse extends BaseResponse {

    /**
     * 0 unless the status is SUCCESS.
     */
    public long uid;

    /**
     * Never null: allocated at construction and only appended to.
     */
    public final List<Conference> entries = new ArrayList<Conference>();

    public MultimediaQueryConfStateResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        this.setLogId(response.getLogId());
        if (statusCode == StausCode.SUCCESS) {
            this.uid = response.getLongHeader("uid");
        }

        if (xml != null) {
            create();
        }
    }

    private void create() {
        // The status is checked again here, so a body that arrives with a failure status is not
        // parsed.
        if (statusCode == StausCode.SUCCESS) {
            XmlPullParser parser = Xml.newPullParser();
            StringReader streamReader = new StringReader(super.xml);

            try {
                parser.setInput(streamReader);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("conf".equals(parser.getName())) {
                                Conference conference = new Conference();
                                conference.cid = getAttrLong(parser, "cid");
                                // The conf element's sid attribute is stored in the subject field.
                                conference.subject = parser.getAttributeValue(null, "sid");
                                // Status values map 1 to ACTIVE and 2 to WAITING; any other value
                                // falls back to IDLE.
                                int status = getAttrInt(parser, "status");
                                if (status == 1) {
                                    conference.status = CallState.ACTIVE;
                                } else if (status == 2) {
                                    conference.status = CallState.WAITING;
                                } else {
                                    conference.status = CallState.IDLE;
                                }
                                entries.add(conference);
                            }
                            break;
                    }

                    eventType = parser.next();
                }

            } catch (XmlPullParserException e) {
                LogUtil.e("MultimediaQueryConfStateResponse", "", e);
            } catch (IOException e) {
                LogUtil.e("MultimediaQueryConfStateResponse", "", e);
            } finally {
                IoUtils.closeQuietly(streamReader);
            }

        }
    }
}
