package com.baidu.hi.bean.command;

/**
 * 查询命令
 *
 */
abstract class QueryCommand extends BaseCommand {
    /**
     * QueryCommand
     *
     * @param method  method
     * @param version version
     */
    QueryCommand(String method, String version) {
        // Fixes the command type to "query" for every subclass.
        super("query", method, version);
    }
}
