/*
 * Reads the answer to a query of user switches. After copying the headers, XML body and log id
 * from the wrapped response, create() scans the field tags and sets a boolean for each switch name
 * it recognises. Unknown names are skipped, and both switches stay false when absent. Parser and
 * I/O errors are logged and end parsing.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户数据开关查询应答
 */
public class UserGetDataResponse extends BaseResponse {

    /*
     * <data>
     * <field name="multi.online.switcher" value="1" />
     * <field name="group.assistant.switcher" value="0" />
     * </data>
     */

    public boolean multiOnlineSwitcher;// 是否多设备登录
    public boolean groupAssistantSwitcher;// 是否开通群助手

    /**
     * 构造函数
     *
     * @param rsp BaseResponse
     */
    public UserGetDataResponse(BaseResponse rsp) {
        superCommand = rsp.superCommand;
        command = rsp.command;
        type = rsp.type;
        version = rsp.version;
        seq = rsp.seq;
        contentLength = rsp.contentLength;
        contentType = rsp.contentType;
        statusCode = rsp.statusCode;
        xml = rsp.xml;
        setLogId(rsp.getLogId());

        if (xml != null) {
            create();
        }
    }

    /**
     * 解析开关值
     *
     * @param value 开关值
     * @return 值为1时返回true
     */
    private boolean parseSwitchValue(String value) {

        // Compares the parsed number, so "1" and "01" both give true, while "0" or "2" give false.
        if (Integer.valueOf(value) == 1) {
            return true;
        }

        return false;
    }

    /**
     * 构造结果
     */
    private void create() {
        XmlPullParser parser = Xml.newPullParser();
        StringReader reader = new StringReader(xml);
        try {
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("field".equals(parser.getName())) {
                            String name = parser.getAttributeValue(null, "name");
                            String value = parser.getAttributeValue(null, "value");
                            // Matching ignores case, so name="Multi.Online.Switcher" also sets
                            // multiOnlineSwitcher.
                            if (name.equalsIgnoreCase("multi.online.switcher")) {
                                multiOnlineSwitcher = parseSwitchValue(value);
                            }
                            // These are two separate checks rather than else-if. A name can match
                            // only one of them, and a repeated field overwrites the earlier value.
                            if (name.equalsIgnoreCase("group.assistant.switcher")) {
                                groupAssistantSwitcher = parseSwitchValue(value);
                            }
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            LogUtil.e("UserGetDataResponse", "", e);
        } catch (IOException e) {
            LogUtil.e("UserGetDataResponse", "", e);
        } finally {
            // Closes the reader whether parsing succeeded or failed.
            IoUtils.closeQuietly(reader);
        }
    }

    @Override
    public String toString() {
        // The labels here differ from the field names, which matters when searching logs.
        return "UserGetDataResponse{" +
                "bMultiOnline=" + multiOnlineSwitcher +
                ", openGroupAssistant=" + groupAssistantSwitcher +
                '}';
    }
}
