package com.baidu.hi.callback;

/**
 * <pre>
 * 执行动作
 * </pre>
 */
public interface Action {
    /**
     * Runs one action with no arguments and no result.
     */
    void execute();
}
