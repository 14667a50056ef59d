/*
 * Reads a reject notification. At construction it copies the base response and fills the final
 * fields from headers, then takes the member from the XML body when one is present.
 */
package com.baidu.hi.voice.multimedia;

import android.util.Xml;

import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.Participant;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * MultimediaRejectNotify
 *
 */
public class MultimediaRejectNotify extends BaseResponse {

	/**
	 * baseMsgId
	 */
	public final long baseMsgId;

	/**
	 * uid
	 */
	public final long uid;

	/**
	 * confType
	 */
	public final int confType;

	/**
	 * id
	 */
	public final long id;

	/**
	 * cid
	 */
	public final long cid;

	/**
	 * reason
	 */
	public final int reason;

	/**
	 * plat
	 */
	public final String plat;

	/**
	 * sid
	 */
	public final String sid;

	/**
	 * member
	 */
	public Participant member;

	/**
	 * @param resp baseResponse
	 */
	public MultimediaRejectNotify(BaseResponse resp) {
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

		// Headers are read whatever the status code, unlike the list responses.
		this.baseMsgId = resp.getLongHeader("s_basemsgid");
		this.uid = resp.getLongHeader("uid");
		this.confType = resp.getIntHeader("type");
		this.id = resp.getLongHeader("id");
		this.cid = resp.getLongHeader("cid");
		this.reason = resp.getIntHeader("reason");
		this.plat = resp.getHeader("plat");
		// sid falls back to an empty string when the header is missing, while plat is read with
		// getHeader.
		this.sid = resp.getHeaderOr("sid", "");
		if (xml != null) {
			create();
		}
	}

	private void create() {
		// 根据XML构建数据对象
		XmlPullParser parser = Xml.newPullParser();
		StringReader sr = new StringReader(super.xml);
		try {
			parser.setInput(sr);
			for (int eType = parser.getEventType(); eType != XmlPullParser.END_DOCUMENT; eType = parser
                    .next()) {
				switch (eType) {
				case XmlPullParser.START_TAG:
					// Each member tag replaces the previous one, so only the last is kept; with no
					// XML or no member tag, member stays null.
					if ("member".equals(parser.getName())) {
						member = new Participant();
						member.imid = getAttrLong(parser, "imid");
						member.phoneNumber = parser.getAttributeValue(null, "phone");
					}
					break;
				default:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			LogUtil.e("MultimediaRejectNotify", "", e);
		}  catch (IOException e) {
			LogUtil.e("MultimediaRejectNotify", "", e);
		}finally{
			IoUtils.closeQuietly(sr);
		}
	}
}
