/*
 * Describes one logged-in client (platform, online time, device, location and status) and converts
 * it to and from a fastjson object with those five keys. equals and hashCode use all five fields,
 * and a null device or location matches only null, so equal instances hash alike.
 */
package com.baidu.hi.entity;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ClientInfo {

    public int platform; //平台类型
    public long time; //上线时间
    public String device; //用户是在哪一台设备登陆客户端
    public String location; //用户地址
    public int status;  //状态

    public ClientInfo() {
    }

    /**
     * content must hold platform, time and status: getInteger and getLong return boxed values that
     * are unboxed here, so a missing key throws NullPointerException, while a missing device or
     * location just stays null.
     */
    public static ClientInfo fromJson(@NonNull String content) {
        JSONObject object = JSON.parseObject(content);
        ClientInfo info = new ClientInfo();
        info.platform = object.getInteger("platform");
        info.time = object.getLong("time");
        info.device = object.getString("device");
        info.location = object.getString("location");
        info.status = object.getInteger("status");
        return info;
    }

    /**
     * Writes the same five keys that fromJson reads, so fromJson(toJson()) gives an instance equal
     * to this one.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        object.put("platform", platform);
        object.put("time", time);
        object.put("device", device);
        object.put("location", location);
        object.put("status", status);
        return object.toJSONString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClientInfo peerInfo = (ClientInfo) o;
        if (platform != peerInfo.platform) {
            return false;
        }

        if (time != peerInfo.time) {
            return false;
        }

        if (status != peerInfo.status) {
            return false;
        }

        if (device != null) {
            if (!device.equals(peerInfo.device)) {
                return false;
            }
        } else {
            if (peerInfo.device != null) {
                return false;
            }
        }

        return location != null ? location.equals(peerInfo.location) : peerInfo.location == null;
    }

    @Override
    public int hashCode() {
        int result = platform;
        // Folds the 64-bit time into 32 bits by XOR of its two halves, as Long.hashCode does.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (device != null ? device.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + status;
        return result;
    }

    @Override
    public String toString() {
        // Log output is labelled PeerInfo rather than ClientInfo.
        final StringBuilder sb = new StringBuilder("PeerInfo{");
        sb.append("device='").append(device).append('\'');
        sb.append(", platform=").append(platform);
        sb.append(", time=").append(time);
        sb.append(", location='").append(location).append('\'');
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
