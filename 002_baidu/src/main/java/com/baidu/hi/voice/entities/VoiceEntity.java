package com.baidu.hi.voice.entities;

import com.baidu.hi.BaseEntity;

/**
 * 离线包里的一条语音通话记录
 */
public class VoiceEntity extends BaseEntity {
}
