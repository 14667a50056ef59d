package com.baidu.hi.file.relayimage.request;

/**
 * 飞鹰请求接口.
 */
public interface RelayRequest {
    /**
     * get the request name.
     */
    String getRequestName();

    /**
     * 发送请求.
     */
    void load();
}
