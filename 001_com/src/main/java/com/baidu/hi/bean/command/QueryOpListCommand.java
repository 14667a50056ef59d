/*
 * Requests one page of the op list of a given type, sending list type, timestamp, page size and
 * start offset as parameters with no body.
 */
package com.baidu.hi.bean.command;

/**
 * 查询列表命令.
 *
 */

public class QueryOpListCommand extends BatchCommand {
    // 列表类型
    private final int listType;
    // 时间戳
    private final long timeStamp;
    // 每次访问包含数据的条目
    private final int pageSize;
    // 起始位置
    private final int start;

    public QueryOpListCommand(int listType, long timeStamp, int pageSize, int start) {
        super("get_op_list", "3.0");
        this.listType = listType;
        this.timeStamp = timeStamp;
        this.pageSize = pageSize;
        this.start = start;
        // Called last so the fields it reads are already set; called before the assignments, it
        // would send 0 for every value.
        addParams();
    }

    public static String getOpListKey() {
        return "query:get_op_list";
    }

    private void addParams() {
        addParam("list_type", String.valueOf(listType));
        addParam("timestamp", String.valueOf(timeStamp));
        addParam("page_size", String.valueOf(pageSize));
        addParam("start", String.valueOf(start));
    }

    @Override
    protected String buildContent() {
        return null;
    }

    @Override
    public String toString() {
        return "QueryGetOpListCommand [listType=" + listType + ", timeStamp="
                + timeStamp + ", pageSize=" + pageSize + ", start=" + start + "]";
    }

}
