/*
 * Copies the header fields and log id of an already-read base response, keeps its "s_basemsgid"
 * header, and, when an XML body is present, scans it once with a pull parser. From each add_notify
 * element it takes the imid, time, type and request_note attributes. XML or I/O errors are logged
 * and leave the remaining fields null, and the string reader is closed on every path.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddNotifyResponse extends BaseResponse {
	
	private String imid;
	private String time;
	private String noteType;
	private String requestNote;
	/**
	 * Holds the "s_basemsgid" header, read from the base response before any XML parsing.
	 */
	public final long baseMsgId;

	public AddNotifyResponse(BaseResponse base) {
		superCommand = base.superCommand;
		command = base.command;
		type = base.type;
		version = base.version;
		seq = base.seq;
		contentLength = base.contentLength;
		contentType = base.contentType;
		statusCode = base.statusCode;
		this.baseMsgId = base.getLongHeader("s_basemsgid");
		xml = base.xml;
		setLogId(base.getLogId());
		// With no body there is nothing to parse, so all four attribute fields stay null.
		if (xml != null) {
			create();
		}
	}

	/**
	 * 执行xml解析
	 */
	private void create() {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		StringReader reader = new StringReader(xml);
		try {
			xmlPullParser.setInput(reader);
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = xmlPullParser.getName();
					// Every add_notify tag is read, so if the body has several, the last one's
					// attributes win. Attributes with other names are ignored.
					if ("add_notify".equals(tagName)) {
						int n = xmlPullParser.getAttributeCount();
						for(int i = 0 ; i< n; i++){
							String att = xmlPullParser.getAttributeName(i);
							if("imid".equals(att)){
								imid =  xmlPullParser.getAttributeValue(i);
							}else if("time".equals(att)){
								time =  xmlPullParser.getAttributeValue(i);
							}else if("type".equals(att)){
								noteType =  xmlPullParser.getAttributeValue(i);
							}else if("request_note".equals(att)){
								requestNote =  xmlPullParser.getAttributeValue(i);
							}
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			LogUtil.e("FriendAddNotifyResponse", "", e);
		} catch (IOException e) {
			LogUtil.e("FriendAddNotifyResponse", "", e);
		} finally {
			IoUtils.closeQuietly(reader);
		}
	}

}
