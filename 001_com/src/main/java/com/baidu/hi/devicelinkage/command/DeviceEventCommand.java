/*
 * Builds the command that reports a device event: the constructor passes fixed command names and
 * version to BaseCommand and adds the event's auth token, and buildContent renders the held
 * DeviceEventInfo as one device XML element. The static helpers give the event and notify names
 * that listeners register.
 */
package com.baidu.hi.devicelinkage.command;

import android.util.Xml;

import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.devicelinkage.entity.DeviceEventInfo;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 软硬件协同xml命令
 */
public class DeviceEventCommand extends BaseCommand {
	
	private final DeviceEventInfo eventInfo;

    /**
     * 生成软硬件协同命令消息
     *
     * @param eventinfo 设备事件实体
     */
    public DeviceEventCommand(DeviceEventInfo eventinfo) {
        super("device", "event", "2.0");
        eventInfo=eventinfo;
        addParam("auth_token", eventinfo.getAuthToken());
    }
    
    public static String getEventName () {
    	return "device:event";
    }
    
    public static String getNotifyName () {
    	return getEventName() + "_notify";
    }
	
	@Override
	protected String buildContent() {
		XmlSerializer serializer = Xml.newSerializer();    
        StringWriter writer = new StringWriter();    
    
        try {    
            serializer.setOutput(writer);    
            //根节点
            serializer.startTag(null, "device");
            //type字段
            serializer.attribute(null,"type", String.valueOf(eventInfo.getDeviceType().getType()));
            //func_id字段
            serializer.attribute(null,"func_id", String.valueOf(eventInfo.getFuncId()));
            //func_type字段
            serializer.attribute(null,"func_type", String.valueOf(1));
            // The data attribute appears only when StringUtils2.isNotNull accepts it, while
            // func_type is always written as 1 whatever the info holds.
            if(StringUtils2.isNotNull(eventInfo.getData())){
            	serializer.attribute(null,"data", eventInfo.getData());
            }
            
            // Because startDocument is never called, no XML declaration precedes the element;
            // endDocument closes it and flushes into the writer.
            serializer.endTag(null, "device");    
            //结束文档  
            serializer.endDocument();    
        } catch (IOException e) {
        	// On an IOException the error is only logged and whatever was written so far is
        	// returned.
        	LogUtil.e("DeviceEventCommand", "", e);
        }    
        return writer.toString();
	}
}
