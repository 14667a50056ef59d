/*
 * Callback for the two-button confirm dialog raised by OpenEnvelopePresenter, capturing the ids of
 * the lucky money to act on. Both buttons clear the presenter's confirmShowing flag so another
 * confirm can be raised; only the right button cancels the lucky money.
 */
package com.baidu.hi.luckymoney;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;

class OpenEnvelopePresenter$1 implements DialogManager.DialogCallback {
    final OpenEnvelopePresenter presenter;
    final String baiduId;
    final String moneyId;

    OpenEnvelopePresenter$1(OpenEnvelopePresenter presenter, String baiduId, String moneyId) {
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
        // Cancels with the presenter's mContext and the baiduId and moneyId fixed when the
        // callback was built.
        LuckyMoneyLogic.getInstance().cancelLuckyMoney(this.presenter.mContext, this.baiduId, this.moneyId);
        return true;
    }
}
