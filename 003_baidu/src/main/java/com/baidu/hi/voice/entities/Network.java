/*
 * Describes a media connection's endpoints as bound by fastjson: a list of local ports, one remote
 * address and a list of remote ports, each under a snake_case JSON key.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.annotation.JSONField;

import com.baidu.hi.BaseEntity;

import java.util.List;

public class Network extends BaseEntity {
    @JSONField(name = "local_ports")
    private List<Integer> localPorts;
    @JSONField(name = "remote_addr")
    private String remoteAddr;
    @JSONField(name = "remote_ports")
    private List<Integer> remotePorts;

    public List<Integer> getLocalPorts() {
        return localPorts;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public List<Integer> getRemotePorts() {
        return remotePorts;
    }

    public void setLocalPorts(List<Integer> localPorts) {
        this.localPorts = localPorts;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public void setRemotePorts(List<Integer> remotePorts) {
        this.remotePorts = remotePorts;
    }
}
