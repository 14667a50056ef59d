package com.baidu.hi.receipt;

import com.baidu.hi.HiApplication;

/**
 * Base presenter. It registers on the application event bus when a view is attached.
 */
abstract class ViewPresenter<U extends BaseView> {

    private U view;

    U getView() {
        return view;
    }

    public void attachView(U view) {//建立连接 //presenter注册了
        HiApplication.getInstance().registerBus(this);
        this.view = view;
    }

    /**
     * Unregisters from the bus but keeps the view reference, so getView still returns it
     * afterwards.
     */
    public void detachView(U view) {//断开连接 //presenter注销了
        HiApplication.getInstance().unregisterBus(this);
    }

}
