/*
 * The calls OneGetterPresenter makes back into its screen: error dialogs, loading text, the
 * countdown for the pay notice, and closing once the packet has been sent.
 */
package com.baidu.hi.luckymoney;

/**
 * {@link OneGetterPresenter} view: the send screen of a packet with one receiver.
 */
public interface OneGetterView extends BaseView {

    /**
     * Shows a message the user must acknowledge.
     */
    void showErrorDialog(String message);

    void setLoadingDesc(String desc);

    /**
     * Starts waiting for the pay notice after the payment; when the wait runs out the screen calls
     * the presenter's onPayNotArrived.
     */
    void startCountdown();

    void stopCountdown();

    /**
     * The packet is sent; the screen closes.
     */
    void finishActivity();
}
