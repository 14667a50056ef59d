/*
 * Holds the UDP ping limits nested under dynamic_cfg in the media SDK config, with both fields
 * bound by fastjson to snake_case JSON keys rather than their Java names.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.annotation.JSONField;

import com.baidu.hi.BaseEntity;

public class DynamicCfg extends BaseEntity {
    @JSONField(name = "udp_ping_pkg_max_num")
    private int udpPingPkgMaxNum;
    /**
     * Bound to the key udp_ping_pkg_timeout_ms and stored as a long, unlike the int count above.
     */
    @JSONField(name = "udp_ping_pkg_timeout_ms")
    private long udpPingPkgTimeoutNum;

    public int getUdpPingPkgMaxNum() {
        return udpPingPkgMaxNum;
    }

    public long getUdpPingPkgTimeoutNum() {
        return udpPingPkgTimeoutNum;
    }

    public void setUdpPingPkgMaxNum(int udpPingPkgMaxNum) {
        this.udpPingPkgMaxNum = udpPingPkgMaxNum;
    }

    public void setUdpPingPkgTimeoutNum(long udpPingPkgTimeoutNum) {
        this.udpPingPkgTimeoutNum = udpPingPkgTimeoutNum;
    }
}
