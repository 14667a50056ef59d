package com.baidu.hi.bean.command;

/**
 * 事件上报请求命令.
 *
 */

public class EventRequestCommand extends EventCommand {
    // 统计的key.
    private final String key;

    // 上层来源.
    private final String source;

    /**
     * 创建事件上报请求命令.
     * @param key 打点标识
     * @param type 类型
     * @param source 上层来源
     * @param from   上报人
     * @param to     被上报人
     * @param time   时间
     * @param baseMsgId 根消息id
     */
    public EventRequestCommand(String key, String type, String source, long from, long to, String time, long baseMsgId) {
        super("event_request", "1.0");
        addParam("from", "" + from);
        addParam("to", "" + to);
        // uid is set to the same value as from.
        addParam("uid", "" + from);
        // The type argument is sent only as a parameter. A null type becomes the text "null".
        addParam("type", "" + type);
        addParam("time", time);
        addParam("basemsgid", "" + baseMsgId);
        this.key = key;
        this.source = source;
        finishInit();
    }

    private static String getMethod() {
        return "event_request";
    }

    /***
     * 构造后台事件map 的收发key.
     *
     * @return 构造后台事件map 的key.
     */
    public static String getEventRequestKey() {
        return getCommand() + ":" + getMethod();
    }

    /***
     * 后台推送消息的key.
     *
     * @return 订阅消息key.
     */
    public static String getEventRequestNotifyKey() {
        return getEventRequestKey();
    }

    @Override
    protected String buildContent() {
        // The body always says type="seen", whatever type the constructor was given.
        return "<event source=\"" + source + "\" type=\"" + "seen" + "\" key=\"" + key + "\" />";
    }
}
