/*
 * Contract the linked like-details presenter drives. It renders the sender's or a getter's view of
 * the details, appends or resets the like list, shows the footer and loading row, runs the
 * countdown and the like button's animation and results, and reports a manual finish, a
 * server-notified finish and relay results. Through changeFragment it can ask the host to swap
 * screens.
 */
package com.baidu.hi.luckymoney;

import android.os.Parcelable;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyRelayEvent;

/**
 * {@link EnvelopeLikeDetailLinkedPresenter} view: the details of a like envelope opened from a
 * chat, with the like button, the list of likes and the countdown.
 */
public interface EnvelopeLikeDetailView extends BaseView {

    /**
     * The details event the screen was started with.
     */
    LuckyMoneyDetailsEvent getDetailsEvent();

    /**
     * type is one of the host activity's screen constants, and data is the parcelable that screen
     * is started with.
     */
    void changeFragment(int type, Parcelable data);

    void showSenderDetail(LuckyMoneyDetailsEvent event, String description, boolean finished);

    void showGetterDetail(LuckyMoneyDetailsEvent event, String description);

    /**
     * Adds a further page of likes under the ones shown.
     */
    void appendDetails(LuckyMoneyDetailsEvent event);

    /**
     * Replaces the list of likes and redraws the header.
     */
    void resetDetails(LuckyMoneyDetailsEvent event);

    void setLoadingMore(boolean loading);

    void showFooter();

    void hideFooter();

    /**
     * Shows the time left, in milliseconds.
     */
    void updateCountdown(long leftTime);

    void startLikeAnimation();

    void stopLikeAnimation();

    void showLikeSuccess();

    void showLikeFailed();

    void resetLikeButton();

    void hideLikeButton();

    void hideFinishButton();

    /**
     * The sender ended the envelope by hand.
     */
    void onFinishSuccess(String moneyId);

    /**
     * The server told that the envelope has ended.
     */
    void onLikeFinishNotified(String moneyId);

    void onRelaySuccess(LuckyMoneyRelayEvent event);

    void onRelayFailed(LuckyMoneyRelayEvent event);
}
