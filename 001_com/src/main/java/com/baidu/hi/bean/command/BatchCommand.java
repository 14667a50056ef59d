/*
 * Abstract base that only passes method and version on to QueryCommand and adds no behaviour of
 * its own.
 */
package com.baidu.hi.bean.command;

/**
 * 批量查询命令的基类（query 域）.
 */
public abstract class BatchCommand extends QueryCommand {

    protected BatchCommand(String method, String version) {
        super(method, version);
    }
}
