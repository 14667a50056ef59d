package com.baidu.hi.bean.command;

/**
 * 埋点打点统计命令.
 *
 */

public class EventReportCommand extends BaseCommand {
    // 打点标识.
    private final String key;
    // 打点类型.
    private final String type;
    // 上层来源.
    private final String source;

    /**
     * 创建打点命令.
     * @param key 打点标识
     * @param type 打点类型
     * @param source 上层来源
     * @param from   上报人
     * @param to     被上报人
     */
    public EventReportCommand(String key, String type, String source, long from, long to) {
        super("event", "event", "1.0");
        addParam("from", "" + from);
        addParam("to", "" + to);
        addParam("uid", "" + from);
        this.key = key;
        this.type = type;
        this.source = source;
        finishInit();
    }

    /**
     * creat command body.
     * @return body 字符串.
     */
    @Override
    protected String buildContent() {
        // The values are concatenated without XML escaping, so any quote or angle bracket in
        // source, type or key goes into the body as-is.
        return "<event source=\"" + source + "\" type=\"" + type + "\" key=\"" + key + "\" />";
    }
}
