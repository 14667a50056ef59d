/*
 * Holds the view a presenter drives: attach registers the presenter on the application bus and
 * stores the view, and detach unregisters it and drops the view.
 */
package com.baidu.hi;

public abstract class BasePresenter<U extends PresenterView> {
    // 终端View
    private U target;

    private boolean ready;

    /**
     * 绑定View
     */
    public void attach(U target) {
        HiApplication.getInstance().registerBus(this);
        ready = true;

        this.target = target;
    }

    /**
     * 解绑View
     */
    public void detach() {
        if (ready) {
            HiApplication.getInstance().unregisterBus(this);
        }
        target = null;
    }

    /**
     * 获取View
     * @return View
     */
    protected U getTarget() {
        // Returns null before attach and after detach.
        return target;
    }
}
