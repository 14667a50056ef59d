/*
 * Contract between EnvelopePresenter and its cover screen. The presenter reads the event through
 * the getters and pushes the header, the entry's visibility and, on a successful query, the
 * details back.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLikeEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;

/**
 * View contract for the envelope cover shown when a packet can't be opened. It is given either a
 * try-open event or a like event.
 */
public interface EnvelopeView extends BaseView {
    /**
     * In EnvelopeFragment at most one of the two getters returns non-null.
     */
    LuckyMoneyTryOpenEvent getTryOpenEvent();

    LuckyMoneyLikeEvent getLikeEvent();

    void showEnvelope(long uid, String headerMd5, String name, String message, String summary);

    void showDetailEntry(boolean show);

    void showDetail(LuckyMoneyDetailsEvent event);
}
