/*
 * Builds one EventEntity from a corporate event notification. The constructor first copies base
 * headers, including uid, from, to, time, s_basemsgid and type, then walks the XML body once. An
 * event tag creates the entity and sets eventItemReady. issue_command and params tags are handled
 * only while that flag is set, and params also needs an issue command already attached. corp_auth
 * is attached to any existing event regardless of the flag. Any exception ends parsing and is
 * logged, keeping whatever was built so far, which getEvent returns.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.eapp.entity.CorpAuth;
import com.baidu.hi.eapp.entity.EventEntity;
import com.baidu.hi.eapp.entity.IssueCommandEntity;
import com.baidu.hi.eapp.entity.ISSUE_COMMAND_TYPE;
import com.baidu.hi.eapp.entity.ParamsEntity;
import com.baidu.hi.eapp.entity.SetLogLevelEntity;
import com.baidu.hi.utils.IoUtils;
import com.baidu.hi.utils.LogUtil;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class CorpEventNotifyResponse extends BaseResponse{

    private final long uid;
    private final long from;
    private final long toUid;
    private final long time;
    /**
     * Value of the s_basemsgid header; it becomes the event's timestamp.
     */
    private final long msgKeyOne;
    /**
     * Read with getIntHeader from the "type" header, unlike the long-valued headers above.
     */
    private final int chatType;
    private EventEntity event;
    
    public CorpEventNotifyResponse(BaseResponse base) {
        superCommand = base.superCommand;
        command = base.command;
        type = base.type;
        version = base.version;
        seq = base.seq;
        contentLength = base.contentLength;
        contentType = base.contentType;
        statusCode = base.statusCode;
        xml = base.xml;
        this.uid = base.getLongHeader("uid");
        this.from = base.getLongHeader("from");
        this.toUid = base.getLongHeader("to");
        this.time = base.getLongHeader("time");
        this.msgKeyOne = base.getLongHeader("s_basemsgid");
        this.chatType = base.getIntHeader("type");
        if (xml != null) {
            create();
        }
    }

    private void create() {
        
        // The constructor already rules out null; this also skips an empty body, so event stays
        // null.
        if (!TextUtils.isEmpty(xml)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            StringReader reader = new StringReader(xml);
            try {
                // Gates issue_command and params handling. It is set by each event tag and cleared
                // whenever an issue_command is rejected, so the params that follow are skipped.
                boolean eventItemReady = false;
                xmlPullParser.setInput(reader);
                for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String tagName = xmlPullParser.getName();
                            
                            // 解析event
                            if ("event".equals(tagName)) {
                                // A later event tag replaces this entity and sets the flag again,
                                // so only the last event survives.
                                event = new EventEntity();
                                event.setKey(xmlPullParser.getAttributeValue(null, "key"));
                                event.setSource(xmlPullParser.getAttributeValue(null, "source"));
                                event.setType(xmlPullParser.getAttributeValue(null, "type"));
                                event.setTimestamp(msgKeyOne);
                                eventItemReady = true;
                                // 解析issue
                            } else if (eventItemReady && "issue_command".equals(tagName)) {
                                IssueCommandEntity issueCommandEntity = new IssueCommandEntity();
                                // Only the two known command types are copied onto the entity. Any
                                // other value clears the flag, but the plat and trace_id checks
                                // below still run for this tag.
                                ISSUE_COMMAND_TYPE type = ISSUE_COMMAND_TYPE.parse(xmlPullParser.getAttributeValue(null, "command"));
                                switch (type) {
                                    case UPLOAD_LOG:
                                    	issueCommandEntity.setCommandType(ISSUE_COMMAND_TYPE.UPLOAD_LOG);
                                        break;
                                    case SET_LOG_LEVEL:
                                    	issueCommandEntity.setCommandType(ISSUE_COMMAND_TYPE.SET_LOG_LEVEL);
                                        break;
                                    default:
                                    	eventItemReady = false;
                                        LogUtil.e("issue_command", "can not parse commandType.");
                                        break;
                                }
                                
                                // plat is optional. When it is present, it must parse as an int
                                // and equal 8. Otherwise the flag is cleared and break leaves the
                                // START_TAG case before trace_id is read, so the command is never
                                // attached. For example, plat="3" is rejected, while an absent
                                // plat passes.
                                String tempStr = xmlPullParser.getAttributeValue(null, "plat");
                                if(tempStr != null && tempStr.length() > 0){
                                	int plat;
                                	try{
                                		plat = Integer.parseInt(tempStr);
                                		issueCommandEntity.setPlatform(plat);
                                	}catch (NumberFormatException e) {
										LogUtil.e("issue_command", "can not parse plat", e);
										eventItemReady = false;
										break;
									}
                                	if(plat != 8 ){
                                		eventItemReady = false;
                                		break;
                                	}
                                }
                                
                                String traceId = xmlPullParser.getAttributeValue(null, "trace_id");
                                // A non-empty trace_id is required before the command is attached
                                // to the event. Without it the flag is cleared and params are
                                // ignored.
                                if(!TextUtils.isEmpty(traceId)){
                                	issueCommandEntity.setTraceId(traceId);
                                	event.setIssueCommand(issueCommandEntity);
                                }else{
                                	eventItemReady = false;
                                	LogUtil.e("issue_command", "can not parse traceId.");
                                }

                                // 解析ParamsEntity
                            } else if (eventItemReady && "params".equals(tagName)) {
                                // params seen before an attached issue command are skipped.
                                if(event.getIssueCommand() == null){
                                    break;
                                }
                                switch (event.getIssueCommand().getCommandType()) {
                                    case UPLOAD_LOG:
                                        // For an upload-log command, each timestamp is parsed as a
                                        // long. A value that fails to parse is logged and left
                                        // unset. dst_url and force are copied only when non-empty,
                                        // and the params entity is attached even if every
                                        // attribute is absent.
                                        ParamsEntity paramsEntity = new ParamsEntity();
                                        
                                        String bTstamp = xmlPullParser.getAttributeValue(null, "b_tstamp");
                                        if(bTstamp != null && bTstamp.length() > 0){
                                            try{
                                                paramsEntity.setBeginTimestamp(Long.parseLong(bTstamp));
                                            }catch (NumberFormatException e) {
                                                LogUtil.e("issue_command", "can not parse b_tstamp", e);
                                            }
                                        }
                                        
                                        String eTstamp = xmlPullParser.getAttributeValue(null, "e_tstamp");
                                        if(eTstamp != null && eTstamp.length() > 0){
                                            try{
                                                paramsEntity.setEndTimestamp(Long.parseLong(eTstamp));
                                            }catch (NumberFormatException e) {
                                                LogUtil.e("issue_command", "can not parse e_tstamp", e);
                                            }
                                        }
                                        
                                        String dstUrl = xmlPullParser.getAttributeValue(null, "dst_url");
                                        if(dstUrl != null && dstUrl.length() > 0){
                                        	paramsEntity.setDestUrl(dstUrl);
                                        }
                                        
                                        String force = xmlPullParser.getAttributeValue(null, "force");
                                        if(!TextUtils.isEmpty(force)){
                                        	paramsEntity.setForce(force);
                                        }
                                        event.getIssueCommand().setContentEntity(paramsEntity);
                                        break;
                                    case SET_LOG_LEVEL:
                                        // The log_level text is parsed as an int and then mapped
                                        // by SLEVEL.parseBySLevel. A non-numeric level or duration
                                        // is logged and left unset, and the entity is still
                                        // attached.
                                        SetLogLevelEntity levelEntity = new SetLogLevelEntity();
                                        String level = xmlPullParser.getAttributeValue(null, "log_level");
                                        if(level != null && level.length() > 0){
                                            try{
                                                levelEntity.setLevel(SetLogLevelEntity.SLEVEL.parseBySLevel(Integer.parseInt(level)));
                                            }catch (NumberFormatException e) {
                                                LogUtil.e("issue_command", "can not parse log_level", e);
                                            }
                                        }
                                        
                                        String tempDur = xmlPullParser.getAttributeValue(null, "duration");
                                        if( tempDur != null && tempDur.length() > 0){
                                        	try{
                                        		levelEntity.setDuration(Integer.parseInt(tempDur));
                                        	}catch (NumberFormatException e) {
												LogUtil.e("issue_command", "can not parse duration", e);
											}
                                        }
                                        
                                        event.getIssueCommand().setContentEntity(levelEntity);
                                        break;
                                }
                            }else if("corp_auth".equals(tagName)){ // 解析corp_auth
                                if(event != null){
                                    event.setCorpAuth(CorpAuth.parseFromXml(xmlPullParser));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e("CorpEventNotify", "can not parse xml", e);
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
    
    }
    
    /**
     * Null when the body was null or empty, or had no event tag before parsing ended.
     */
    public EventEntity getEvent() {
        return event;
    }

}
