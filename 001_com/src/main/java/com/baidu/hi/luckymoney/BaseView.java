/*
 * Shared contract that lets presenters drive loading and toasts without knowing which lucky money
 * screen they serve.
 */
package com.baidu.hi.luckymoney;

/**
 * What every lucky money screen offers its presenter: a loading indicator and a toast.
 */
public interface BaseView {

    /**
     * Shows the loading indicator after a short delay, so fast loads do not flash it.
     */
    void showLoading();

    /**
     * Shows the loading indicator; with force it shows at once.
     */
    void showLoading(boolean force);

    void hideLoading();

    void showToast(String message);
}
