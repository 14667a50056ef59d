/*
 * Reports the outcome of sending a red packet: whether the order was created, whether payment
 * finished whatever its result, and an error text. These are plain fields on LuckyMoneyEvent that
 * stay false, false and null until their setters run.
 */
package com.baidu.hi.luckymoney.logic;

/**
 * 红包发送反馈信息
 */
public class LuckyMoneyCreateEvent extends LuckyMoneyEvent {

    //本次发送红包是否支付完成（无论支付成功与否）
    private boolean payFinished;
    //创建订单是否成功
    private boolean createOrderSuccess;
    //红包发送过程中可能出现的错误提示信息
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isCreateOrderSuccess() {
        return createOrderSuccess;
    }

    public boolean isPayFinished() {
        return payFinished;
    }

    public void setCreateOrderSuccess(boolean createOrderSuccess) {
        this.createOrderSuccess = createOrderSuccess;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setPayFinished(boolean payFinished) {
        this.payFinished = payFinished;
    }
}
