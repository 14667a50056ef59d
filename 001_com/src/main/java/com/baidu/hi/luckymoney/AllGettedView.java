/*
 * Contract the received-list presenter drives: it reports paging progress, hands over each loaded
 * page with the year's totals, and passes on one packet's details once they are asked for.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.luckymoney.logic.AllLuckyMoneyGettedEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;

/**
 * {@link AllGettedPresenter} view: the paged list of envelopes received in one year.
 */
public interface AllGettedView extends BaseView {

    /**
     * Shows or hides the loading row under the list while a further page loads.
     */
    void showLoadingMore(boolean show);

    /**
     * Adds a loaded page to the list and shows the year's totals.
     */
    void showAllGetted(AllLuckyMoneyGettedEvent event);

    void showDetails(LuckyMoneyDetailsEvent event);
}
