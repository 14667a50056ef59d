/*
 * Holds the shared two-level store that the logger subclasses use. A category maps to a table of
 * type names, and each type maps to one LogTrack that is created on first use. Each subclass
 * passes in its own table.
 */
package com.baidu.hi.debug;

import java.util.Hashtable;

class LoggerBase {

    /**
     * 统一添加log的入口
     *
     * @param category WebApp、静待时长、XPLogin等，即log表的tag
     * @param type 例如getLaunch、TouchClick，即属性
     * @param message 一条log信息
     * @param table log表
     */
    static void log(String category, String type, String message, Hashtable<String, Hashtable<String, LogTrack>> table) {
        Hashtable<String, LogTrack> typesTable = table.get(category);
        if (typesTable == null) {
            typesTable = new Hashtable<>();
            table.put(category, typesTable);
        }

        LogTrack logTrack = typesTable.get(type);
        if (logTrack == null) {
            logTrack = new LogTrack(type);
            typesTable.put(type, logTrack);
        }

        // In the "WebApp log" category a repeated message refreshes its time through putEntry
        // instead of adding a row; every other category always appends.
        if (category.equals("WebApp log")) {
            logTrack.putEntry(message, true);
        } else {
            logTrack.addEntry(message);
        }
    }

    /**
     * 清空log表
     *
     * @param table log表
     */
    static void clearTable(Hashtable<String, Hashtable<String, LogTrack>> table) {
        table.clear();
    }
}
