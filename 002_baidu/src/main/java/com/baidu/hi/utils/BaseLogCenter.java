/*
 * Abstract sink for the app's logs. Each leveled call carries a tag, a sub tag, the message and a
 * stack trace already turned into text, and a second overload adds the Throwable itself. LogLevel
 * ties the app's four levels to the plugin's LogCenterLevel and reuses its name and tag, so a
 * level chosen here maps straight onto the plugin's. Implementations also set the file log level,
 * send uploads and write crash logs.
 */
package com.baidu.hi.utils;

import com.baidu.hi.plugin.logcenter.LogCenterLevel;

/**
 * What a log center does for LogUtil: the leveled logs (tag, sub tag, message, the text for
 * files), the voip and lm logs, crash logs, levels and uploads. HiLogCenter is the one in use.
 */
public abstract class BaseLogCenter {

    /** The app's log levels, each standing on one LogCenterLevel. */
    public enum LogLevel {
        /**
         * The constants run from most to least severe, so ordinal() and values() follow that
         * order, with ERROR at 0.
         */
        ERROR(LogCenterLevel.ERROR),
        WARN(LogCenterLevel.WARN),
        INFO(LogCenterLevel.INFO),
        DEBUG(LogCenterLevel.DEBUG);

        /**
         * Set once per constant; getName and getTag both read it, so the names and tags come from
         * the plugin level and not from this enum.
         */
        private final LogCenterLevel logCenterLevel;

        LogLevel(LogCenterLevel logCenterLevel) {
            this.logCenterLevel = logCenterLevel;
        }

        public LogCenterLevel getLogCenterLevel() {
            return logCenterLevel;
        }

        /**
         * Gives the plugin level's name, which is a different thing from the enum's own name().
         */
        public String getName() {
            return logCenterLevel.getName();
        }

        /** The one-letter tag written in front of a file entry: "E", "W", "I" or "D". */
        public String getTag() {
            return logCenterLevel.getTag();
        }
    }

    /**
     * Unlike setFileLogLevel, this setter also carries logClearTime and a tag along with the
     * level.
     */
    public abstract void changeFileLogLevel(LogLevel logLevel, int logClearTime, String tag);

    public abstract void setFileLogLevel(LogLevel logLevel);

    public abstract void setUploadLogActionName(String uploadLogActionName);

    public abstract void uploadSpecificLog(boolean isEveryday, int option, int beforeDays, String filepath,
                                           String filename);

    public abstract String getCrashLogPath();

    /**
     * crash gets the message and the stack trace as text only; there is no Throwable overload.
     */
    public abstract void crash(String message, String stackTrace);

    /**
     * Every level comes as a pair of methods: this one takes the stack trace as text only, and the
     * next one also passes the Throwable.
     */
    public abstract void v(String tag, String subTag, String message, String stackTrace);

    public abstract void v(String tag, String subTag, String message, String stackTrace, Throwable tr);

    public abstract void d(String tag, String subTag, String message, String stackTrace);

    public abstract void d(String tag, String subTag, String message, String stackTrace, Throwable tr);

    public abstract void i(String tag, String subTag, String message, String stackTrace);

    public abstract void i(String tag, String subTag, String message, String stackTrace, Throwable tr);

    public abstract void w(String tag, String subTag, String message, String stackTrace);

    public abstract void w(String tag, String subTag, String message, String stackTrace, Throwable tr);

    public abstract void e(String tag, String subTag, String message, String stackTrace);

    public abstract void e(String tag, String subTag, String message, String stackTrace, Throwable tr);

    public abstract void wtf(String tag, String subTag, String message, String stackTrace);

    public abstract void wtf(String tag, String subTag, String message, String stackTrace, Throwable tr);

    /**
     * lm and lme are methods separate from the leveled family, and only lme takes a Throwable.
     */
    public abstract void lm(String tag, String subTag, String message, String stackTrace);

    public abstract void lme(String tag, String subTag, String message, String stackTrace, Throwable tr);

    /**
     * The voip methods take no sub tag, unlike the leveled ones, and only voipError has an
     * overload that takes a Throwable.
     */
    public abstract void voip(String tag, String message, String stackTrace);

    public abstract void voipError(String tag, String message, String stackTrace);

    public abstract void voipError(String tag, String message, String stackTrace, Throwable tr);

    public abstract void voipWarning(String tag, String message, String stackTrace);

    /**
     * The voipSdk methods share voip's three-argument shape and are split by level into plain,
     * Error, Info and Warning.
     */
    public abstract void voipSdk(String tag, String message, String stackTrace);

    public abstract void voipSdkError(String tag, String message, String stackTrace);

    public abstract void voipSdkInfo(String tag, String message, String stackTrace);

    public abstract void voipSdkWarning(String tag, String message, String stackTrace);
}
