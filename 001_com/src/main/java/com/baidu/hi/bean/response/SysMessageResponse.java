/*
 * Builds a group-request SysMessage of request type 10003 purely from the base response's headers,
 * without parsing the body. The gid becomes the target account, imid the finisher, and baiduid the
 * sender account when it is non-empty. The base message id serves both as the id and, shifted
 * right by 20 bits, as the time.
 */
package com.baidu.hi.bean.response;

import android.text.TextUtils;

import com.baidu.hi.entity.SysMessage;

public class SysMessageResponse extends BaseResponse {

    private final long gid; // 群号
    private final long imid;
    private final String baiduId;
    private final SysMessage sysMessage;
    private final long baseMsgId;

    public SysMessageResponse(BaseResponse response) {
        super.superCommand = response.superCommand;
        super.command = response.command;
        super.type = response.type;
        super.version = response.version;
        super.seq = response.seq;
        super.contentLength = response.contentLength;
        super.contentType = response.contentType;
        super.statusCode = response.statusCode;
        super.xml = response.xml;
        // 获取gid,imid,baiduid
        gid = response.getLongHeader("gid");
        imid = response.getLongHeader("imid");
        baiduId = response.getHeader("baiduid");
        baseMsgId = response.getLongHeader("s_basemsgid");

        //创建SysMessage对象
        sysMessage = new SysMessage();
        //设置APP类型(hi type=2)
        sysMessage.setVerType(2);
        //设置消息类型(群请求类型=10003)
        sysMessage.setReqType(10003);
        sysMessage.setBaseMsgId(baseMsgId);
        // For example, a base id of 5242880 >> 20 = 5 gives the time string "5".
        sysMessage.setMsgTime((baseMsgId>>20) + "");

        // The group id is stored as a decimal string, so 12345 becomes "12345".
        sysMessage.setToAccount(gid + "");
        sysMessage.setFinisherUid(imid);

        // When baiduid is empty, the message's sender account stays unset.
        if (!TextUtils.isEmpty(baiduId)) {
            sysMessage.setFromAccount(baiduId);
        }
    }

    public String getBaiduId() {
        return baiduId;
    }

    public long getGid() {
        return gid;
    }

    public long getImid() {
        return imid;
    }

    public SysMessage getSysMessage() {
        return sysMessage;
    }
}
