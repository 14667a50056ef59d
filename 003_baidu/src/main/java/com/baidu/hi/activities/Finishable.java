package com.baidu.hi.activities;

/**
 * 可被主动关闭接口
 */
public interface Finishable {

    /**
     * 关闭
     */
    void finish();

}
