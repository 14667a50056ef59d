/*
 * A read-only holder whose one field is read and written by fastjson under the key "network",
 * whatever the field is named, so renaming the field leaves the JSON unchanged.
 */
package com.baidu.hi.voice.entities;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

/**
 * Carries the media server address and ports under the "network" key.
 */
public class MediaSDKNetworkConfig extends BaseEntity {
    @JSONField(name = "network")
    private final Network network;

    public MediaSDKNetworkConfig(Network network) {
        this.network = network;
    }

    public Network getNetwork() {
        return network;
    }
}
