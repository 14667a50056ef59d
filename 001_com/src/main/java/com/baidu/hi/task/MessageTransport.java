package com.baidu.hi.task;

/**
 * 消息机制实现类提供此底层接口<br>
 */
public interface MessageTransport {
    /**
     * 执行Runnable对应的业务逻辑<br>
     * @param r 需要执行的Runnable
     */
    void post(Runnable r);
}
