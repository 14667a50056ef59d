/*
 * Callback for the two-button confirm dialog raised by DetailPresenter2, capturing the ids of the
 * lucky money to act on. Both buttons clear the presenter's confirmShowing flag so another confirm
 * can be raised; only the right button cancels the lucky money.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;

class DetailPresenter2$2 implements DialogManager.DialogCallback {
    final DetailPresenter2 presenter;
    final String baiduId;
    final String moneyId;

    DetailPresenter2$2(DetailPresenter2 presenter, String baiduId, String moneyId) {
        this.presenter = presenter;
        this.baiduId = baiduId;
        this.moneyId = moneyId;
    }

    @Override
    public boolean leftLogic() {
        this.presenter.confirmShowing = false;
        return true;
    }

    @Override
    public boolean rightLogic() {
        this.presenter.confirmShowing = false;
        // Uses the presenter's mContext and the ids captured at construction, not values read when
        // the button is pressed.
        LuckyMoneyLogic.getInstance().cancelLuckyMoney(this.presenter.mContext, this.baiduId, this.moneyId);
        return true;
    }
}
