/*
 * View contract for the open-envelope screen: it exposes the try-open and open events and lets the
 * presenter show the header, toggle the action and navigate to results.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyOpenEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;

public interface EnvelopeOpenView extends BaseView {

    LuckyMoneyTryOpenEvent getTryOpenEvent();

    LuckyMoneyOpenEvent getOpenEvent();

    void showHeader(long uid, String headerMd5, String name, String desc);


    void navigateToResult(LuckyMoneyDetailsEvent event);

    void setActionVisible(boolean show);
}
