/*
 * Copies every header field of a generic response into a login response. When an XML body is
 * present, it hands that body to a pull parser. Only the input is set on the parser; no events are
 * read, so the response holds nothing beyond the copied headers. toString lists those fields and
 * the raw xml.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginResponse extends BaseResponse {

    public LoginResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        super.setLogId(response.getLogId());

        if (super.xml != null) {
            create();
        }
    }

    private void create() {
        XmlPullParser pullParser = Xml.newPullParser();
        StringReader sr = new StringReader(xml);
        try {
            // A setup error is logged and not rethrown; the reader is closed in either case.
            pullParser.setInput(sr);
        } catch (XmlPullParserException ex) {
            LogUtil.e("LoginResponse", "", ex);
        } finally {
            IoUtils.closeQuietly(sr);
        }

    }

    @Override
    public String toString() {
        // Output begins "LoginResponse [imid=, =" followed by superCommand, then the labelled
        // header fields, the status code as code, and the raw xml.
        return "LoginResponse [" + "imid=" + ", " + "=" + super.superCommand
                + ", command=" + super.command + ", type=" + super.type + ", version="
                + super.version + ", seq=" + super.seq + ", " + "contentLength=" +
                super.contentLength + ", contentType=" + super.contentType + ", " +
                "code=" + super.statusCode + ", xml=" + super.xml + "]";
    }

}
