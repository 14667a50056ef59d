/*
 * Plain holder for one app's remote configuration entry. AppConfigParser fills it from a JSON
 * object, and the app list adapter reads its black flag and priority. Every field is a string, so
 * flags such as "1" and numbers such as priority stay unparsed.
 */
package com.baidu.browser.sailor.feature.appswitch;

public class AppConfigItem {
    /**
     * 应用名称
     */
    public String name;
    /**
     * 应用包名
     */
    public String packageName;
    /**
     * 是否自动启动
     */
    public String autoCall;
    /**
     * 优先级
     */
    public String priority;
    /**
     * 是否禁用
     */
    public String blackFlag;
    /**
     * 应用图标地址
     */
    public String logo;
    /**
     * 应用下载地址
     */
    public String link;
    /**
     * 应用版本
     */
    public String version;
    /**
     * 应用描述
     */
    public String description;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(";");
        sb.append(packageName).append(";");
        sb.append(autoCall).append(";");
        sb.append(priority).append(";");
        sb.append(blackFlag).append(";");
        sb.append(logo).append(";");
        sb.append(link).append(";");
        sb.append(version).append(";");
        sb.append(description).append(";");
        return sb.toString();
    }
}
