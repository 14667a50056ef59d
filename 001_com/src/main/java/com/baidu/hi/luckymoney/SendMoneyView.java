/*
 * Operations the send screen offers its presenter: closing, payment timeout, loading text, error
 * dialogs.
 */
package com.baidu.hi.luckymoney;

public interface SendMoneyView extends BaseView{

    void closeActivity();

    void scheduleTimeout();

    void cancelTimeout();

    void setLoadingDesc(final String desc);

    /**
     * 显示提示信息
     */
    void showErrorDialog(final String message);
}
