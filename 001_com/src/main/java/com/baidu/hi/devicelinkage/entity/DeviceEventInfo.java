/*
 * Plain holder for one device event: the parser fills it through the setters and handlers read it
 * through the getters. It carries the device type, func id and type, result code and messages, a
 * data string, the auth token and a list of offered funcs.
 */
package com.baidu.hi.devicelinkage.entity;

import com.baidu.hi.devicelinkage.DeviceConstant;

import java.util.List;

public class DeviceEventInfo {

    private DeviceConstant.DEVICE_TYPE deviceType;

    private int funcType;
    private int funcId;
    private int resCode;
    /**
     * Both messages start as empty strings, so they are non-null until a setter assigns something
     * else.
     */
    private String resMsg = "";
    private String resI18nMsg = "";
    private String data;
    private String authToken;

    /**
     * Null until setFuncEntities is called. The setter keeps the caller's list by reference, so
     * later additions to that list show through the getter.
     */
    private List<EventFuncEntity> funcEntities;

    public void setDeviceType(DeviceConstant.DEVICE_TYPE deviceType) {
        this.deviceType = deviceType;
    }

    public void setFuncEntities(List<EventFuncEntity> funcs) {
        this.funcEntities = funcs;
    }

    public void setFuncType(int funcType) {
        this.funcType = funcType;
    }

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public void setResI18nMsg(String resI18nMsg) {
        this.resI18nMsg = resI18nMsg;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("authToken--> ");
        str.append(authToken);

        str.append(" deviceType--> ");
        str.append(deviceType);

        str.append(" funcId--> ");
        str.append(funcId);

        str.append(" data--> ");
        str.append(data);

        str.append(" rescode--> ");
        str.append(resCode);

        str.append(" resMsg--> ");
        str.append(resMsg);

        return str.toString();
    }

    public int getFuncType() {
        return funcType;
    }

    public int getFuncId() {
        return funcId;
    }

    public int getResCode() {
        return resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getResI18nMsg() {
        return resI18nMsg;
    }

    public List<EventFuncEntity> getFuncEntities() {
        return funcEntities;
    }

    public DeviceConstant.DEVICE_TYPE getDeviceType() {
        return deviceType;
    }
}
