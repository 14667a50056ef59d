/*
 * Builds the user set_device request, which registers or cancels a push device. The constructor
 * stores the device id, push channel, registration state and optional notification settings, then
 * adds the current uid. buildContent writes a single device element. Its attributes are the enum
 * codes plus whichever optional values are present. The nested enums map each choice to the
 * integer written into the request.
 */
package com.baidu.hi.bean.command;

import android.text.TextUtils;
import android.util.Xml;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.utils.LogUtil;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * user_set_device
 */
public class UserSetDeviceCommand extends UserCommand {

    /**
     * Must be non-null, because buildContent reads its value without a null check; the same holds
     * for cancelType.
     */
    private final DEVICE_TYPE deviceType;
    private final CANCEL_TYPE cancelType;
    // 设备标识
    private final String id;
    // 勿打扰，null则不设置
    private final String doNotDisturb;
    // 展示通知详情
    private final MessageDetail messageDetail;
    // language
    private final LANGUAGE language;
    // 在线是否推送
    private final ONLINE_PUSH_SWITCH onlinePushSwitch;

    public static String getCommandKey() {
        return "user:set_device";
    }

    /**
     * 推送方式
     */
    public enum DEVICE_TYPE {
        // 华为
        TYPE_HUAWEI(5),
        // 华为(新)
        TYPE_HUAWEI_NEW(6),
        // 小米
        TYPE_XIAOMI(7),
        // OPPO
        TYPE_OPPO(9);

        private final int value;

        DEVICE_TYPE(int v) {
            this.value = v;
        }

        /**
         * Returns the code written as the type attribute; TYPE_XIAOMI writes 7.
         */
        int getValue() {
            return value;
        }
    }

    /**
     * 注册/注销 状态
     */
    public enum CANCEL_TYPE {
        // 正常登录
        LOGIN(0),
        // 登出
        LOGOUT(1),
        // 禁用
        DISABLE(2);

        private final int value;

        CANCEL_TYPE(int v) {
            value = v;
        }

        /**
         * Returns the code written as the cancel attribute; LOGOUT writes 1.
         */
        int getValue() {
            return value;
        }
    }

    /**
     * 展示通知详情 状态 0: 不显示; 1: 显示
     */
    public enum MessageDetail {
        // 不显示
        HIDE(0),
        // 显示
        SHOW(1);

        private final int value;

        MessageDetail(int v) {
            value = v;
        }

        /**
         * Returns the code written as show_detail; SHOW writes 1.
         */
        int getValue() {
            return value;
        }
    }

    /**
     * language 状态 0: 展示中文; 1: 展示English
     */
    public enum LANGUAGE {
        // 展示中文
        CN(0),
        // 展示English
        EN(1);

        private final int value;

        LANGUAGE(int v) {
            value = v;
        }

        int getValue() {
            return value;
        }
    }

    /**
     * Codes for the online_push_switch attribute; OPEN is 1 and CLOSE is 0, the reverse of their
     * declaration order.
     */
    public enum ONLINE_PUSH_SWITCH {
        // 开启在线推送
        ONLINE_PUSH_OPEN(1),
        // 关闭在线推送
        ONLINE_PUSH_CLOSE(0);

        private ONLINE_PUSH_SWITCH(int v) {
            value = v;
        }

        private final int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * set device command
     */
    public UserSetDeviceCommand(String id, DEVICE_TYPE deviceType, CANCEL_TYPE cancelType,
                                          String doNotDisturb, MessageDetail messageDetail, LANGUAGE language, ONLINE_PUSH_SWITCH onlinePushSwitch) {
        super("set_device", "1.0");

        this.id = id;
        this.deviceType = deviceType;
        this.cancelType = cancelType;
        this.doNotDisturb = doNotDisturb;
        this.messageDetail = messageDetail;
        this.language = language;
        this.onlinePushSwitch = onlinePushSwitch;

        addUidParam();
    }

    private void addUidParam() {
        // Sends the current account's uid as a request parameter.
        addParam("uid", String.valueOf(AccountManager.getInstance().getUid()));
    }

    @Override
    protected String buildContent() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(null, "device");
            if ("com.baidu.hi".contains("duenergy")) {
                serializer.attribute(null, "appid", "1");
            }
            // A null or empty id leaves out the id attribute.
            if (!TextUtils.isEmpty(id)) {
                serializer.attribute(null, "id", id);
            }
            // For TYPE_OPPO with LOGIN, this writes type 9 and cancel 0.
            serializer.attribute(null, "type", Integer.toString(deviceType.getValue()));
            serializer.attribute(null, "cancel", Integer.toString(cancelType.getValue()));
            
            // A null or empty value leaves out dnd, matching the field's rule that null means no
            // change.
            if (!TextUtils.isEmpty(doNotDisturb))  {
                serializer.attribute(null, "dnd", doNotDisturb);
            }
            
            // show_detail and language are written together only when both are set; if either is
            // null, neither is sent.
            if (messageDetail != null && language != null) {
                serializer.attribute(null, "show_detail", Integer.toString(messageDetail.getValue()));
                serializer.attribute(null, "language", Integer.toString(language.getValue()));
            }
            // A null switch leaves out online_push_switch.
            if (onlinePushSwitch != null) {
                serializer.attribute(null, "online_push_switch", Integer.toString(onlinePushSwitch.getValue()));
            }
            serializer.endTag(null, "device");
            serializer.endDocument();
        } catch (IOException e) {
            // An IOException is logged, and the partly written text is returned.
            LogUtil.e("UserSetDeviceCommand", "", e);
        }

        return writer.toString();
    }

}
