package com.baidu.hi.bean.command;

/**
 * 用户打开URL埋点上报命令.
 *
 */

public class EventClickCommand extends BaseCommand {
    // 统计的key.
    private final String key;

    /**
     * 创建URL打开后的上报命令.
     * @param key 打点标识
     * @param from   上报人
     * @param to     被上报人
     */
    public EventClickCommand(String key, long from, long to) {
        super("event", "event", "1.0");
        addParam("from", "" + from);
        addParam("to", "" + to);
        addParam("uid", "" + from);
        this.key = key;
        finishInit();
    }

    /**
     * creat command body.
     * @return body 字符串.
     */
    @Override
    protected String buildContent() {
        // source and type are fixed. key is inserted without XML escaping.
        return "<event source=\"url\" type=\"click\" key=\"" + key + "\" />";
    }
}
