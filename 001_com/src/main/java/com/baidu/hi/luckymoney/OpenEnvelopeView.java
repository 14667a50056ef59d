package com.baidu.hi.luckymoney;

import android.os.Parcelable;

import com.baidu.hi.luckymoney.logic.LuckyMoneyOpenEvent;
import com.baidu.hi.luckymoney.logic.LuckyMoneyTryOpenEvent;

/**
 * {@link com.baidu.hi.luckymoney.OpenEnvelopeFragment} view interface.
 */
public interface OpenEnvelopeView extends BaseView {

    /**
     * In OpenEnvelopeFragment, resetOpen and stopOpenAnimation expect startOpenAnimation to have
     * set the animators up. None of them may run after the view is destroyed.
     */
    void startOpenAnimation();

    void stopOpenAnimation();

    void showOpenSuccess();

    void resetOpen();

    void finishPage();

    void clearItems();

    void refreshItems();

    LuckyMoneyTryOpenEvent getOpenEvent();

    // bind the opener data with Activity view
    void bindOpenEvent(LuckyMoneyOpenEvent event);

    // change fragment
    void changeFragment(int type, Parcelable parcelable);

    // show error message dialog
    void showErrorDialog(String errMsg);
}
