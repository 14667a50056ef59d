/*
 * Contract that the detail screen implements for its presenter: page lifecycle, loading and
 * section visibility toggles, rendering of single, opened, multi-sender and double-getter detail
 * results, relay outcomes, and navigation to another fragment or a user profile.
 * DetailPresenter2$1 reads isDetailVisible to decide whether to cancel the presenter's animator.
 */
package com.baidu.hi.luckymoney;

import android.os.Parcelable;

import com.baidu.hi.luckymoney.logic.LuckyMoneyDetailsEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyRelayEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;

public interface DetailView extends BaseView {

    void finishPage();

    /**
     * A false result makes DetailPresenter2$1 cancel the presenter's animator, so implementations
     * should return true only while the detail content is on screen.
     */
    boolean isDetailVisible();

    void showLoading();

    void hideLoading();

    void clearItems();

    void refreshItems();

    LuckyMoneyTryOpenEvent getTryOpenEvent();

    void showRelayResult(LuckyMoneyRelayEvent event);

    void showMultiSenderDetail(LuckyMoneyDetailsEvent event, String baiduId, boolean isSender);

    void showRelayError(LuckyMoneyRelayEvent event);

    void showDoubleGetterDetail(LuckyMoneyDetailsEvent event, String baiduId);

    void setLoadingVisible(boolean visible);

    void setTopBarVisible(boolean visible);

    void setFooterVisible(boolean visible);

    void setHeaderVisible(boolean visible);

    void setAvatarVisible(boolean visible);

    /**
     * The type selects the target fragment and the parcelable is the data handed to it.
     */
    void changeFragment(int type, Parcelable parcelable);

    void showOpenedDetail(LuckyMoneyDetailsEvent event);

    void showSingleDetail(LuckyMoneyDetailsEvent event);

    void showUserProfile(long baiduId);

    void showToast(String toast);

    void showErrorMessage(String errMsg);
}
