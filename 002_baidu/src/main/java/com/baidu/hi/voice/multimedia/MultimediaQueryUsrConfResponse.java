/*
 * Reads a user-conference query reply into Conference objects with their members. The constructor
 * copies the base response and parses only when XML is present, and create() works only on
 * SUCCESS. A conf start tag opens a new Conference and member list, peer and self tags inside it
 * add participants, and the conf end tag appends it to confs.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Conference;
import com.baidu.hi.voice.entities.Participant;
import com.baidu.hi.voice.entities.VoiceCall.CallState;
import com.baidu.hi.voice.entities.VoiceCall.CallType;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 多媒体服务器查询用户会议
 */
public class MultimediaQueryUsrConfResponse extends BaseResponse {
	
	/**
	 * 会议列表
	 */
	public final List<Conference> confs = new ArrayList<Conference>();
	
	/**
	 * True between a conf start tag and its end tag, so peer or self tags outside a conf are
	 * ignored.
	 */
	private boolean inConf = false;
	
	public MultimediaQueryUsrConfResponse(BaseResponse resp) {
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
		if (xml != null) {
			create();
		}
	}
	
	private void create() {
		// 根据XML构建数据对象
		if (statusCode == StausCode.SUCCESS) {
			Conference conf = null;
			List<Participant> members = null;
			XmlPullParser parser = Xml.newPullParser();
			StringReader sr = new StringReader(super.xml);
			try {
				parser.setInput(sr);
				for (int eType = parser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = parser.next()) {
					switch (eType) {
					case XmlPullParser.START_TAG:
						if ("conf".equals(parser.getName())) {
							inConf = true;
            				conf = new Conference();          
            				conf.subject = parser.getAttributeValue(null, "sid");
            				conf.cid = getAttrLong(parser, "cid");
            				conf.audioMode = CallType.fromValue(getAttrInt(parser, "type"));
            				conf.id = getAttrLong(parser, "id");
            				int status = getAttrInt(parser, "status");
            				// Status 1 maps to WAITING, 2 to CONNECTED, and any other value to
            				// IDLE.
            				if (status == 1) {
            					conf.status = CallState.WAITING;
            				} else if (status == 2) {
            					conf.status = CallState.CONNECTED;
            				}else {
            					conf.status = CallState.IDLE;
							}
            				members = new ArrayList<Participant>();
            				conf.members = members;
						}else if(inConf && "peer".equals(parser.getName()) && members != null){
							Participant participant = new Participant();
	    					// The plat attribute is stored in pinyin, and the peer's status
	    					// attribute becomes its speaker volume.
	    					participant.pinyin = parser.getAttributeValue(null, "plat");
	    					participant.imid = getAttrLong(parser, "id");
	    					participant.lid = parser.getAttributeValue(null, "lid");
	    					participant.nickname = parser.getAttributeValue(null, "name");
	    					participant.setSpeakerVolume(getAttrInt(parser, "status"));
	    					participant.sortIndex = getAttrInt(parser, "phone_type");
	    					participant.phoneNumber = parser.getAttributeValue(null, "phone");
	    					participant.version = parser.getAttributeValue(null, "version");
	    					members.add(participant);
						}else if(inConf && "self".equals(parser.getName()) && members != null){
	    					Participant participant = new Participant();
	    					participant.imid = getAttrLong(parser, "id");
		                    participant.pinyin = parser.getAttributeValue(null, "plat");
	    					participant.setSpeakerVolume(getAttrInt(parser, "status"));
	    					members.add(participant);
						}
						break;
					case XmlPullParser.END_TAG:
						// Confs are added only at their end tag, so one cut off by a parse error
						// is not kept.
						if ("conf".equals(parser.getName())) {
							inConf = false;
							confs.add(conf);
						}
						break;
					default:
						break;
					}
				}
			} catch (XmlPullParserException e) {
				LogUtil.e("MultimediaQueryUsrConfResponse", "", e);
			} catch (IOException e) {
				LogUtil.e("MultimediaQueryUsrConfResponse", "", e);
			}finally{
				IoUtils.closeQuietly(sr);
			}
		}
	}
}
