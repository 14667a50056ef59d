/*
 * Builds a device event from a notify response. The header fields and the xml body are copied from
 * a base response, and the auth token is taken from a header. When a body is present, an XML pull
 * parser reads it: attributes of a device tag fill the event, and each func tag adds one entry to
 * a list the event holds.
 */
package com.baidu.hi.devicelinkage.d;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.devicelinkage.DeviceConstant;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.devicelinkage.entity.EventFuncEntity;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceEventNotifyResponse extends BaseResponse {
    /**
     * Filled by the constructor; with no xml body it holds only the auth token.
     */
    public final DeviceEventInfo deviceEvent;

    /**
     * Handed to the event at the first func tag; if the body has no func tag, the event's list
     * stays null.
     */
    private final List<EventFuncEntity> funcEntities;

    public DeviceEventNotifyResponse(BaseResponse baseResponse) {

        this.superCommand = baseResponse.superCommand;
        this.command = baseResponse.command;

        this.type = baseResponse.type;
        this.version = baseResponse.version;
        this.seq = baseResponse.seq;
        this.contentLength = baseResponse.contentLength;
        this.contentType = baseResponse.contentType;
        this.statusCode = baseResponse.statusCode;
        this.xml = baseResponse.xml;

        deviceEvent = new DeviceEventInfo();
        deviceEvent.setAuthToken(baseResponse.getHeader("auth_token"));
        funcEntities = new ArrayList<EventFuncEntity>();
        // Parsing reads this.xml, so the field copies above must run first.
        if (xml != null) {
            create();
        }

    }

    private void create() {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        StringReader stringReader = new StringReader(this.xml);
        try {
            xmlPullParser.setInput(stringReader);

            int eventType = xmlPullParser.getEventType();

            // Walks to the end of the document and acts only on start tags; the two tag names are
            // checked independently.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // If several device tags appear, each one overwrites the values set by the
                        // one before.
                        if (xmlPullParser.getName().equals("device")) {
                            deviceEvent.setDeviceType(DeviceConstant.DEVICE_TYPE
                                                              .value(getAttrInt(xmlPullParser, "type")));
                            deviceEvent.setFuncId(getAttrInt(xmlPullParser, "func_id"));
                            deviceEvent.setFuncType(getAttrInt(xmlPullParser, "func_type"));
                            deviceEvent.setData(getAttrNonBlank(xmlPullParser, "data"));
                            deviceEvent.setResCode(getAttrInt(xmlPullParser, "res_code"));
                            deviceEvent.setResMsg(getAttrNonBlank(xmlPullParser, "res_msg"));
                            deviceEvent.setResI18nMsg(getAttrNonBlank(xmlPullParser, "res_i18n_msg"));
                        }

                        if (xmlPullParser.getName().equals("func")) {
                            EventFuncEntity funcEntity = new EventFuncEntity();
                            funcEntity.setFuncId(getAttrInt(xmlPullParser, "func_id"));
                            funcEntity.setFuncName(getAttrNonBlank(xmlPullParser, "func_name"));
                            funcEntity.setFuncI18nName(getAttrNonBlank(xmlPullParser, "func_i18n_name"));
                            funcEntities.add(funcEntity);
                            // The same list is passed each time, so the event sees every func
                            // added so far.
                            deviceEvent.setFuncEntities(funcEntities);
                        }
                        break;
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e2) {
            LogUtil.e("DeviceEventNotifyResponse", "", e2);
        } catch (IOException e2) {
            LogUtil.e("DeviceEventNotifyResponse", "", e2);
        }
    }
}
