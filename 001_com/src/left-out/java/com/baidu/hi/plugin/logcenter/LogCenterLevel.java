/*
 * Defines four log levels, each with a numeric weight, a lowercase name and a one-letter tag;
 * parse maps a weight back to its level and falls back to ERROR.
 */
package com.baidu.hi.plugin.logcenter;

/**
 * Log Center Level
 */
public enum LogCenterLevel {
    /**
     * The weights are powers of two, falling from ERROR at 16 to DEBUG at 2.
     */
    ERROR(16, "error", "E"),
    WARN(8, "warn","W"),
    INFO(4,"info","I"),
    DEBUG(2,"debug","D");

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
     * 根据结构体int参数解析log级别
     */
    public static LogCenterLevel parse(int num){
        try {
            for(LogCenterLevel loglevel : LogCenterLevel.values()){
                if(loglevel != null && loglevel.getLevel() == num){
                    return loglevel;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            DebugLogUtil.e("Parse LogCenterLevel error. num = " + num);
        }
        // Any number without an exact match, such as 3 or 0, returns ERROR.
        return ERROR;
    }
}
