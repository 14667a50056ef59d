/*
 * `init` fixes the call order for subclasses: a console message, then `configure`, then
 * `onConfigureFinished`.
 */
package com.baidu.bpit.android.servicelocator;

/**
 * 模块关系的容器类
 */
public abstract class AbsComponentFactory {
    protected abstract void configure();

    protected abstract void onConfigureFinished();

    public void init() {
        System.out.println("init ServiceLocator");
        configure();
        onConfigureFinished();
    }
}
