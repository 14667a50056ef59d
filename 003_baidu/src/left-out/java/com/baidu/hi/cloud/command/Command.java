/*
 * Maps the numeric string codes of cloud list kinds to enum constants and back. parse scans the
 * constants in declaration order and returns the first one whose code equals the argument.
 */
package com.baidu.hi.cloud.command;

public class Command {
    public enum ListType {

        EGG("1"),            // 彩蛋
        STICKER("2"),        // 贴纸
        FOLLOW_PERSON("4"),  // 关注的个人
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
         * A code that no constant carries, or a null argument, matches nothing, so the method
         * returns null rather than throwing.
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
