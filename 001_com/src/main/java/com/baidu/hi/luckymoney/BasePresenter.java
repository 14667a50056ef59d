package com.baidu.hi.luckymoney;

import android.app.Activity;

import com.baidu.hi.HiApplication;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;

// CHECKSTYLE:OFF
abstract class BasePresenter<U extends BaseView> implements DetailScrollListener.ScrollCallback {

    private U view;

    /**
     * This is null before attachView and after detachView.
     */
    U getView() {
        return view;
    }

    // unregisters this presenter
    void onViewAttached(U view) {
        // Called from detachView, this removes the presenter from the application's event
        // handlers.
        HiApplication.getInstance().unregisterBus(this);
    }

    // registers this presenter and keeps the view
    @SuppressWarnings("unchecked")
    public void attachView(BaseView view) {
        // Registration happens before the view is stored, so events may arrive while getView is
        // still null.
        HiApplication.getInstance().registerBus(this);
        this.view = (U) view;
    }

    @SuppressWarnings("unchecked")
    public void detachView(BaseView view) {
        // Unregistration happens before the view is cleared, so the presenter stops receiving
        // events first.
        onViewAttached((U) view);
        this.view = null;
    }

    /**
     * Registers this presenter and keeps the view, as attachView does, but without going through
     * an override of attachView: presenters whose attachView calls bindView rely on that.
     */
    @SuppressWarnings("unchecked")
    public void bindView(BaseView view) {
        HiApplication.getInstance().registerBus(this);
        this.view = (U) view;
    }

    @SuppressWarnings("unchecked")
    public void unbindView(BaseView view) {
        onViewAttached((U) view);
        this.view = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * The user scrolled to the end of the list; presenters of paged lists load the next page.
     */
    @Override
    public void loadMore() {
    }

    /**
     * Scroll callbacks of the detail lists; presenters whose screen reacts to the sender header
     * override them.
     */
    @Override
    public void onViewReady() {
    }

    @Override
    public void onSenderShown() {
    }

    @Override
    public void onSenderHidden() {
    }

    public void bindActivity(Activity activity) {
        LuckyMoneyLogic.getInstance().hideKeyboard(activity);
    }
}
// CHECKSTYLE:ON
