/*
 * Defines four log severities. Each has a numeric weight that doubles from DEBUG at 2 to ERROR at
 * 16, a lowercase name and a one-letter tag. parse maps a stored number back to its constant by
 * scanning values() and comparing weights.
 */
package com.baidu.hi.plugin.logcenter;

/**
 * log级别
 * level: log级别，数值越小，越轻量
 * name: log级别名称
 * tag: log打印时标识符
 */
public enum LogCenterLevel {
    ERROR(16, "error", "E"),
    WARN(8, "warn", "W"),
    INFO(4, "info", "I"),
    DEBUG(2, "debug", "D");

    private int level;

    private String name;

    private String tag;

    LogCenterLevel(int level, String name, String tag) {
        this.level = level;
        this.name = name;
        this.tag = tag;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 等级解析，通过值解析枚举类
     *
     * @param level int值
     */
    public static LogCenterLevel parse(int level) {
        try {
            for (LogCenterLevel mLevel : values()) {
                if (mLevel != null && mLevel.getLevel() == level) {
                    return mLevel;
                }
            }
        } catch (Throwable e) {
            DebugLogUtil.e("Parse LogCenterLevel error. num = " + level);
        }
        // No weight matches a number such as 0 or 3, so the loop ends and ERROR is returned; ERROR
        // is also returned when the loop throws.
        return ERROR;
    }

}
