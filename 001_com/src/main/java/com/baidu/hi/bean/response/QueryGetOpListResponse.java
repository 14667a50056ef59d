/*
 * Builds a typed view of an op-list reply from a generic BaseResponse. The constructor copies the
 * header fields and the raw XML, reads the list_type, next_start and timestamp headers, and then
 * picks one of four pull-parser routines by list_type. Each routine walks every op element in the
 * XML and fills one result list (two for list_type 3), leaving the others empty. Parsing happens
 * once, during construction, so the lists are complete as soon as the object exists. A parse
 * failure is logged, and any ops read before it stay in their list.
 */
package com.baidu.hi.bean.response;

import android.util.Xml;

import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Conversation;
import com.baidu.hi.luckymoney.channel.LuckyMoneyChannelMessage;
import com.baidu.hi.receipt.MsgReceiptReadNotify;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 拉取操作列表响应
 */
public class QueryGetOpListResponse extends BaseResponse {

	public final StausCode statusCode;
	/**
	 * Chooses the parser: 1 fills opList, 2 fills readNotifies, 3 fills opList and conversations,
	 * and 100 fills luckyMoneyOps; any other value parses nothing.
	 */
	public final int listType;
	public final int nextStart;
	public final long timeStamp;

	/**
	 * The result lists are created with the object, before the constructor body runs, so callers
	 * get empty lists rather than null when xml is null or list_type matches no parser.
	 */
	public final List<ChatMessage2> opList = new ArrayList<ChatMessage2>();
	public final List<Conversation> conversations = new ArrayList<Conversation>();
	public final List<LuckyMoneyChannelMessage> luckyMoneyOps = new ArrayList<LuckyMoneyChannelMessage>();
	public final List<MsgReceiptReadNotify> readNotifies = new ArrayList<MsgReceiptReadNotify>();

	public QueryGetOpListResponse(BaseResponse response) {
		// Every header field is copied before parsing, because the parsers read the inherited xml
		// field.
		superCommand = response.superCommand;
		command = response.command;
		type = response.type;
		version = response.version;
		seq = response.seq;
		contentLength = response.contentLength;
		contentType = response.contentType;
		statusCode = response.statusCode;
		xml = response.xml;
		setLogId(response.getLogId());
		// The headers are read from the source response, and list_type must be known before the
		// dispatch below.
		listType = response.getIntHeader("list_type");
		nextStart = response.getIntHeader("next_start");
		timeStamp = response.getLongHeader("timestamp");

		
		// Only one branch runs; for example, list_type 3 goes to parseOpListByType, while
		// list_type 5 leaves all four lists empty.
		if (xml != null) {
			if(listType == 1){
				parseOpList();
			}else if(listType == 100){
				parseLuckyMoneyOps();
			}else if (listType == 3) {
				parseOpListByType();
			} else if (listType == 2) {
				parseReadNotifies();
			}
		}
	}

	/**
	 * 解析红包相关的操作
	 */
	private void parseLuckyMoneyOps() {
		// Each op start tag becomes one LuckyMoneyChannelMessage, and each attribute is copied
		// only when it is present and non-empty, so absent ones leave the message's defaults.
		// Other tags, end tags and text are passed over.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// The reader wraps the stored xml string and is closed in finally whether or not parsing
		// throws.
		StringReader in = new StringReader(xml);
		try {
			xmlPullParser.setInput(in);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("op".equals(xmlPullParser.getName())) {
							final LuckyMoneyChannelMessage channelMessage = new LuckyMoneyChannelMessage();

							// notify_type 为 0 的操作被跳过
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "notify_type"))) {
								int notifyType = getAttrInt(xmlPullParser,
										"notify_type");// 提醒类型
								if(notifyType == 0){
									// Advancing before continue is required: continue bypasses the
									// next() call at the bottom of the loop, so without this the
									// loop would see the same start tag again forever.
									eventType = xmlPullParser.next();
									continue;
								}
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "chat_id"))) {
								channelMessage
										.setChatId(getAttrLong(xmlPullParser, "chat_id"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "chat_type"))) {
								channelMessage
										.setChatType(getAttrInt(xmlPullParser,
												"chat_type"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "s_basemsgid"))) {
								channelMessage
										.setBasementId(getAttrLong(xmlPullParser, "s_basemsgid"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "money_id"))) {
								channelMessage
										.setMoneyId(getAttrNonBlank(xmlPullParser,
												"money_id"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "total_count"))) {
								channelMessage
										.setTotalCount(getAttrInt(xmlPullParser,"total_count"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "remain_count"))) {
								channelMessage
										.setRemainCount(getAttrInt(xmlPullParser, "remain_count"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "sender"))) {
								channelMessage
										.setSenderUid(getAttrLong(xmlPullParser, "sender"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "sender_name"))) {
								channelMessage
										.setSenderLid(getAttrNonBlank(xmlPullParser,
												"sender_name"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "opener"))) {
								channelMessage
										.setOpenerUid(getAttrLong(xmlPullParser, "opener"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "opener_name"))) {
								channelMessage
										.setOpenerLid(getAttrNonBlank(xmlPullParser,
												"opener_name"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "type"))) {
								channelMessage
										.setType(getAttrInt(xmlPullParser, "type"));
							}
							
							// Runs after all attributes are set, so the receipt type is built from
							// the message's final field values.
							channelMessage
							.setReceiptType(channelMessage
									.buildReceiptType());

							luckyMoneyOps.add(channelMessage);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			// Any exception ends the parse for the rest of the document; ops already added stay in
			// luckyMoneyOps.
			LogUtil.e("QueryGetOpList", "", e);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * 解析 list_type 为 1 的操作列表
	 */
	private void parseOpList() {
		// Maps each op tag onto a ChatMessage2: chat_type goes into msgType, s_basemsgid into
		// msgKeyOne, and chat_id is stored as chatId whatever the chat type, unlike the routing in
		// parseOpListByType.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		StringReader in = new StringReader(xml);
		try {
			xmlPullParser.setInput(in);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("op".equals(xmlPullParser.getName())) {
							ChatMessage2 chatMessage = new ChatMessage2();

							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "op_time"))) {
								chatMessage.opTime = getAttrNonBlank(xmlPullParser,
										"op_time");
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "chat_id"))) {
								chatMessage.chatId = getAttrLong(xmlPullParser,
										"chat_id");
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "chat_type"))) {
								chatMessage.msgType = getAttrInt(xmlPullParser,
										"chat_type");
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "s_msgid2"))) {
								chatMessage.msgId2 = getAttrLong(xmlPullParser,
										"s_msgid2");
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "s_basemsgid"))) {
								chatMessage.msgKeyOne = getAttrLong(
										xmlPullParser, "s_basemsgid");
							}

							// An op is added even when none of its attributes were present, which
							// gives a message with default fields.
							opList.add(chatMessage);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			LogUtil.e("QueryGetOpList", "", e);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * 解析带操作类型的操作列表（消息或会话）
	 */
	private void parseOpListByType() {
		LogUtil.I("MESSAGE_DELETE", "协议xml:" + xml);
		XmlPullParser xmlPullParser = Xml.newPullParser();
		StringReader in = new StringReader(xml);
		try {
			xmlPullParser.setInput(in);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
                                        case XmlPullParser.START_TAG:
                                        if ("op".equals(xmlPullParser.getName())) {
						// The kind of op is decided per tag: a message by default, a conversation
						// when contact_latest_s_basemsgid is present, and an explicit op_type
						// overrides both. For example, op_type="1" together with
						// contact_latest_s_basemsgid still yields a message.
						int opType = 1;// 默认消息
                                                if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
                                                                null, "contact_latest_s_basemsgid"))) {
                                                        opType = 2;// 会话
                                                }
                                                if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
                                                                null, "op_type"))) {
                                                        opType = getAttrInt(xmlPullParser, "op_type");
                                                }
						// An opType other than 1 or 2 adds nothing to either list.
						if (opType == 1) {
							ChatMessage2 chatMessage = new ChatMessage2();
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "op_time"))) {
								chatMessage.opTime = getAttrNonBlank(xmlPullParser, "op_time");
							}
							// chat_type is stored before chat_id is read, so the chat-kind checks
							// that route chat_id run on a message whose msgType is already set;
							// reordering these blocks would change where chat_id lands.
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "chat_type"))) {
								chatMessage.msgType =
										getAttrInt(
												xmlPullParser,
												"chat_type");
							}
                                                        if (StringUtils2.isNotEmpty(xmlPullParser
                                                                        .getAttributeValue(null, "chat_id"))) {
                                                                // chat_id lands in one of three fields: groupId for
                                                                // group chats, oppositeUid for single or
                                                                // public-account chats, and chatId for any other
                                                                // chat kind.
                                                                if (chatMessage.isGroupChat()) {
                                                                        chatMessage.groupId = getAttrLong(xmlPullParser, "chat_id");
                                                                } else {
                                                                        if (chatMessage.isSingleChat() || chatMessage.isPublicAccountChat()) {
                                                                                chatMessage.oppositeUid = getAttrLong(xmlPullParser, "chat_id");
                                                                        } else {
                                                                                chatMessage.chatId = getAttrLong(xmlPullParser, "chat_id");
                                                                        }
                                                                }
                                                        }
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "s_msgid2"))) {
								chatMessage.msgId2 =
										getAttrLong(xmlPullParser,
												"s_msgid2");
							}
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "s_basemsgid"))) {
								chatMessage.msgKeyOne =
										getAttrLong(xmlPullParser, "s_basemsgid");
							}
							opList.add(chatMessage);
						} else if (opType == 2) {
							// Conversation ops keep only chat_type, chat_id and
							// contact_latest_s_basemsgid; message-id attributes on the same tag
							// are ignored.
							Conversation conversation = new Conversation();
							if (StringUtils2.isNotEmpty(xmlPullParser
									.getAttributeValue(null, "chat_type"))) {
								conversation.setChatType(
										getAttrInt(xmlPullParser,
												"chat_type"));
							}
							if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
									null, "chat_id"))) {
								conversation.setChatId(getAttrLong(xmlPullParser, "chat_id"));
							}
                                                        if (StringUtils2.isNotEmpty(xmlPullParser.getAttributeValue(
                                                                        null, "contact_latest_s_basemsgid"))) {
                                                                conversation.setLatestBaseMsgId(getAttrLong(xmlPullParser, "contact_latest_s_basemsgid"));
                                                        }
							conversations.add(conversation);
						}
						// For tags other than op, control falls through to the END_TAG case, whose
						// break ends the switch just the same.
						break;
					}
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			LogUtil.e("QueryGetOpList", "", e);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * 解析已读回执通知
	 */
	private void parseReadNotifies() {
		// Builds one MsgReceiptReadNotify per op tag: op_uid becomes the reader and msg_sender the
		// sender. Here op_time is parsed as a long, unlike the string op_time stored on
		// ChatMessage2.
		XmlPullParser xmlPullParser = Xml.newPullParser();
		StringReader in = new StringReader(xml);
		try {
			xmlPullParser.setInput(in);
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("op".equals(xmlPullParser.getName())) {
							final MsgReceiptReadNotify readNotify
									= new MsgReceiptReadNotify();
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "op_uid"))) {
								readNotify.setReader(
										getAttrLong(xmlPullParser, "op_uid"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "msg_sender"))) {
								readNotify.setSender(
										getAttrLong(xmlPullParser, "msg_sender"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(null, "op_time"))) {
								readNotify.setTime(
										getAttrLong(xmlPullParser, "op_time"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "chat_type"))) {
								readNotify.setChatType(
										getAttrInt(xmlPullParser, "chat_type"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "chat_id"))) {
								readNotify.setChatId(
										getAttrLong(xmlPullParser, "chat_id"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "s_msgid2"))) {
								readNotify.setMsgId2(
										getAttrLong(xmlPullParser, "s_msgid2"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "s_basemsgid"))) {
								readNotify.setsBaseMsgId(
										getAttrLong(xmlPullParser, "s_basemsgid"));
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "ack_s_basemsgid"))) {
								// ack_s_basemsgid goes straight into msgKeyOne, separate from
								// s_basemsgid, which is set through setsBaseMsgId.
								readNotify.msgKeyOne =
										getAttrLong(xmlPullParser, "ack_s_basemsgid");
							}
							if (StringUtils2.isNotEmpty(
									xmlPullParser.getAttributeValue(
											null, "unread_count"))) {
								readNotify.setUnReadCount(
										getAttrInt(xmlPullParser, "unread_count"));
							}
							readNotifies.add(readNotify);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			LogUtil.e("QueryGetOpList", "", e);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * Summarizes only the header values; the contents of the four lists are left out.
	 */
	@Override
	public String toString() {
		return "QueryGetOpListResponse [listType=" + listType + ", code="
				+ statusCode + ", nextStart=" + nextStart + ", timeStamp="
				+ timeStamp + "]";
	}
}
