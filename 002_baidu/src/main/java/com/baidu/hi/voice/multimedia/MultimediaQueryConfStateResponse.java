package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.constant.ConferenceStatus;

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
     * Stays 0 unless the response code is SUCCESS.
     */
    public long uid;

    /**
     * Never null. It stays empty on failure codes, on a missing body, or if parsing fails before
     * any conf tag.
     */
    public final List<Conference> entries = new ArrayList<Conference>();

    public MultimediaQueryConfStateResponse(BaseResponse response) {
        this.ofid = response.ofid;
        this.oeid = response.oeid;
        this.type = response.type;
        this.version = response.version;
        this.clazz = response.clazz;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.responseCode = response.responseCode;
        this.desccontent = response.desccontent;
        if (responseCode == StausCode.SUCCESS) {
            this.uid = response.getLongValue("uid");
        }

        if (desccontent != null) {
            create();
        }
    }

    /**
     * Parses conf entries only on SUCCESS. Errors are logged, and the entries added so far are
     * kept.
     */
    private void create() {
        if (responseCode == StausCode.SUCCESS) {
            XmlPullParser parser = Xml.newPullParser();
            StringReader streamReader = new StringReader(super.desccontent);

            try {
                parser.setInput(streamReader);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("conf".equals(parser.getName())) {
                                Conference conference = new Conference();
                                conference.cid = readLongAttr(parser, "cid");
                                // The "sid" attribute is stored in the subject field.
                                conference.subject = readStringAttr(parser, "sid");
                                int status = readIntAttr(parser, "status");
                                // Status 1 maps to ACTIVE and 2 to WAITING. Any other value,
                                // including a missing attribute, maps to IDLE.
                                if (status == 1) {
                                    conference.status = ConferenceStatus.ACTIVE;
                                } else if (status == 2) {
                                    conference.status = ConferenceStatus.WAITING;
                                } else {
                                    conference.status = ConferenceStatus.IDLE;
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
