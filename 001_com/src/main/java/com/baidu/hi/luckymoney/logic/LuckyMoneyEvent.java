/*
 * Base for lucky money result events, adding a transaction id, a success flag and a response code
 * to BaseEvent; the fields are package-visible so subclasses here can fill them straight from a
 * Parcel.
 */
package com.baidu.hi.luckymoney.logic;

import com.baidu.hi.BaseEvent;

/**
 * 红包事件
 *
 */
public class LuckyMoneyEvent extends BaseEvent {
    int transactionID;
    boolean isSuccess;
    int responseCode;
    
    /**
     * Package-private, so only classes in this package can create or extend it.
     */
    LuckyMoneyEvent() {
        transactionID = 0;
        isSuccess = false;
        responseCode = 0;
    }

    public int getResponseCode() {
        return responseCode;
    }
    
    public int getTransactionID() {
        return transactionID;
    }
    
    public boolean isSuccess() {
        return isSuccess;
    }
    
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    
    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
    
    public void setTransactionID(int transactionID) {
        this.transactionID = transactionID;
    }
}
