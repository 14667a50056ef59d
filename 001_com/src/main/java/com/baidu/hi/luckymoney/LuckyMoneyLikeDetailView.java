/*
 * Calls the presenter makes on the like-envelope detail screen: open animation, showing and
 * updating details, countdown ticks, share outcomes and navigation. The fragment implements all of
 * them, and the countdown runnable keeps calling tickCountdown until it returns false.
 */
package com.baidu.hi.luckymoney;

import android.os.Parcelable;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyRelayEvent;

public interface LuckyMoneyLikeDetailView extends BaseView {

    void startOpenAnimation();

    void stopOpenAnimation();

    void onOpenSuccessAnimation();

    void resetOpenState();

    void finishActivity();

    LuckyMoneyDetailsEvent getDetailsEvent();

    /**
     * Returns false once time has run out, telling the caller to stop ticking.
     */
    boolean tickCountdown(); //刷新倒计时

    void hideLikeButton();

    void clearAdapter();

    void onLoadStart();

    void onLoadComplete();

    void onLikeShared(LuckyMoneyRelayEvent event);

    void showDetailsWithHint(LuckyMoneyDetailsEvent event, String content, boolean useHint);

    void onLikeShareFailed(LuckyMoneyRelayEvent event);

    void showExpiredDetails(LuckyMoneyDetailsEvent event, String content);

    void setStatusVisible(boolean visible);

    void changeFragment(int fragment, Parcelable parcelable);

    void updateDetails(LuckyMoneyDetailsEvent event);

    void setDetailsEvent(LuckyMoneyDetailsEvent event);

    void setCountdownMillis(long millis);

    void refreshLikeState(String moneyId);

    void onActionSuccess(String moneyId);

}
