/*
 * View contract for the like-envelope screen: it exposes the event it was opened with and lets the
 * presenter fill the header, toggle the action and move to results.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;

public interface EnvelopeLikeView extends BaseView {


    LuckyMoneyLikeEvent getLikeEvent();

    LuckyMoneyTryOpenEvent getTryOpenEvent();

    void updateHeader(long uid, String headerMd5, String name, String desc, String summary);


    void navigateToResult(LuckyMoneyDetailsEvent event);

    void setActionVisible(boolean show);
}
