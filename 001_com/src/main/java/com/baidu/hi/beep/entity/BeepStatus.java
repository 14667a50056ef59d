/*
 * A three-value status: DEFAULT, SUCCESS or FAILED.
 */
package com.baidu.hi.beep.entity;

/**
 * 用于检测push数据的状态
 */
public enum  BeepStatus {
    DEFAULT,SUCCESS,FAILED
}
