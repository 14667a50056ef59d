/*
 * buildContent only delegates to the abstract buildBody, so subclasses supply buildBody alone, and
 * any exception it throws passes through unchanged.
 */
package com.baidu.hi.bean.command;

/**
 * 网络命令基类：子类以 buildBody() 给出命令体.
 */
public abstract class NetCommand extends BaseCommand {

    protected NetCommand(String type, String method, String version) {
        super(type, method, version);
    }

    /**
     * @return 命令体，没有命令体时为 null
     */
    protected abstract String buildBody() throws Exception;

    @Override
    protected String buildContent() throws Exception {
        return buildBody();
    }
}
