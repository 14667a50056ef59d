package com.baidu.hi.luckymoney.channel.model;

/**
 * There are no numeric codes; only the constant names tell the two environments apart.
 */
public enum LmChannelType {
    ONLINE,  // 线上服务器
    LOCAL    // 本地环境
}
