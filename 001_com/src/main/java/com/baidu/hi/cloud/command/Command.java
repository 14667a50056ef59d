/*
 * Three enums map the raw values used by list commands to Java constants: a command mode keyed by
 * a string, a numeric status code, and a list type keyed by a numeric string. Each enum keeps its
 * raw value and has a parse method that scans values() in order. Mode and ListType return null for
 * an unrecognised value, while StatusCode falls back to USER_LIST_RESULT_UNKNOWN, so its parse
 * never returns null.
 */
package com.baidu.hi.cloud.command;

/**
 * 私有云指令相关的定义
 */
public class Command {

    /**
     * list command mode, change or list
     */
    public enum Mode {
        change("change"),
        list("list");

        private final String value;

        Mode(String value) {
            this.value = value;
        }

        /**
         * Parse.
         *
         * @param value the String value of mode
         * @return the Sync mode
         */
        public static Mode parse(String value) {
            // Matching uses mode.value.equals(value), so it is case-sensitive ("Change" gives
            // null) and a null argument returns null without throwing.
            for (Mode mode : values()) {
                if (mode.value.equals(value)) {
                    return mode;
                }
            }
            return null;
        }

        public String getMode() {
            return value;
        }
    }

    /**
     * user list status code
     */
    public enum StatusCode {
        // unknown status, 无法识别的状态码解析为此
        USER_LIST_RESULT_UNKNOWN(0),
        // 成功
        USER_LIST_RESULT_SUCCESS(200), 
        USER_LIST_RESULT_EXIST_MORE(210), 
        // 内部服务器错误
        USER_LIST_RESULT_HI_SERVER_ERROR(500), 
        // REDIS服务器错误
        USER_LIST_RESULT_REDIS_ERROR(501), 
        // 服务器忙
        USER_LIST_RESULT_SERVER_BUSY(502), 
        USER_LIST_RESULT_REDIS_DB_ERROR(503), 
        // 客户端解析请求错误
        USER_LIST_RESULT_CLIENT_PARSE_ERROR(400), 
        // 数据已经存在
        USER_LIST_RESULT_ALREADY_EXIST(401), 
        // 没有对应的FLAG
        USER_LIST_RESULT_INVALID_FLAG(402), 
        // 不合法的list type
        USER_LIST_RESULT_INVALID_LIST_TYPE(403), 
        // 错误的插入位置
        USER_LIST_RESULT_INVALID_INSERT_POS(404), 
        // 错误的UNIQUE IDENTITY
        USER_LIST_RESULT_INVALID_UNIQUE_ID(405), 
        // 超过最大的item规定
        USER_LIST_RESULT_ITEM_TOO_MORE(406), 
        // 非法的ITEM ID
        USER_LIST_RESULT_INVALID_ITEM_ID(407), 
        USER_LIST_RESULT_INVALID_SEQUENCE(408), 
        // 错误的批量计数器
        USER_LIST_RESULT_INVALID_BATCH_COUNT(409);

        private final int value;

        StatusCode(int value) {
            this.value = value;
        }

        /**
         * Any unmatched code, for example 999, becomes USER_LIST_RESULT_UNKNOWN, and getValue() on
         * that result gives 0, so the original number is lost after parsing.
         */
        public static StatusCode parse(int value) {
            for (StatusCode status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return USER_LIST_RESULT_UNKNOWN;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ListType {

        /**
         * Type codes are strings and "3" is not assigned, so parse("3") returns null.
         */
        EGG("1"),            // 彩蛋
        STICKER("2"),        // 贴纸
        FOLLOW_PERSON("4"),  // 关注的个人
        /**
         * Deprecated constants still take part in parse, so "5" and "6" still resolve to
         * FOLLOW_GROUP and FOLLOW_TOPIC.
         */
        @Deprecated
        FOLLOW_GROUP("5"),   // 关注的集群
        @Deprecated
        FOLLOW_TOPIC("6"),
        UN_FOLLOW_GROUP("7"),   // 退出的集群
        UN_FOLLOW_TOPIC("8"),   // 退出的topic
        PHONE_CONTACT("9"),   // 手动维护的通讯录
        VOIP_RECORD_READ_TIME("10");    // voip记录已读时间

        private final String type;

        ListType(final String type) {
            this.type = type;
        }

        /**
         * The comparison is item.type.equals(type), so a null type returns null rather than
         * throwing.
         */
        public static ListType parse(final String type) {
            for (ListType item : ListType.values()) {
                if (item.type.equals(type)) {
                    return item;
                }
            }

            return null;
        }

        public String getType() {
            return this.type;
        }
    }
}
