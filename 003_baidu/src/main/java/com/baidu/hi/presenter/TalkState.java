package com.baidu.hi.presenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 表示当前状态机支持的状态
 */
@Retention(RetentionPolicy.SOURCE)
@interface TalkState {}
