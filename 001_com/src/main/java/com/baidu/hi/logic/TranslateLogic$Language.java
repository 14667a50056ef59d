package com.baidu.hi.logic;

/**
 * UNDEFINED is first, so ordinal 0 means the language is unknown.
 */
enum Language {
    UNDEFINED, // 未知语言
    CHINESE, // 中文
    JAPANESE, // 日文
    KOREAN, // 韩文
    ENGLISH // 英文
}
