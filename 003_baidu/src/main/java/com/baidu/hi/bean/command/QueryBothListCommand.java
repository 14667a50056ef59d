/*
 * Builds the get_both_list query, which carries the peer imid and the list type as headers and has
 * no body.
 */
package com.baidu.hi.bean.command;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 请求双向好友列表
 *
 */
public class QueryBothListCommand extends QueryCommand {
    /**
     * 获取key
     *
     * @return 当前请求双向好友列表命令的key
     */
    public static String getCommandKey() {
        return "query:get_both_list";
    }

    /**
     * 好友列表类型
     */
    public final int type;

    /***
     * 构建请求双向好友列表命令对象
     *
     * @param imid 对方imid
     * @param type 好友列表类型
     */
    public QueryBothListCommand(long imid, @QueryBothListType int type) {
        super("get_both_list", "1.0");
        this.type = type;
        putHeader("peer_imid", String.valueOf(imid));
        putHeader("type", String.valueOf(this.type));
    }

    /**
     * This is a source-retained marker with no members, so nothing checks the type value at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryBothListType {
    }

    @Override
    protected String buildContent() {
        // A null body makes serialize emit no content headers and no body.
        return null;
    }

}
