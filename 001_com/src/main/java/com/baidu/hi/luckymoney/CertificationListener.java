/*
 * Dialog listener that writes the presenter's certificationShowing flag and reads its mContext, so
 * the presenter must expose both within the package. Either button clears the flag first. The
 * remaining actions run only when that context is a LuckyMoneyActivity.
 */
package com.baidu.hi.luckymoney;

import android.app.Activity;

import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.luckymoney.logic.LuckyMoneyLogic;

/**
 * Buttons of the real-name certification dialog that {@link OpenEnvelopeLikePresenter} shows:
 * the right one opens the wallet's certification, and both close the lucky money screen.
 */
class CertificationListener extends DialogManager.OnConfirmListenerEmpty {
    private final OpenEnvelopeLikePresenter presenter;
    private final String spNo;
    private final String serviceType;

    CertificationListener(OpenEnvelopeLikePresenter presenter, String spNo, String serviceType) {
        this.presenter = presenter;
        this.spNo = spNo;
        this.serviceType = serviceType;
    }

    @Override
    public void onRightBtnClick() {
        // Cleared before the context check, so the flag resets even when nothing else happens.
        presenter.certificationShowing = false;
        if (presenter.mContext instanceof LuckyMoneyActivity) {
            Activity activity = (Activity) presenter.mContext;
            // Hands off to the wallet's real-name flow, then finishes the lucky money activity
            // right away.
            LuckyMoneyLogic.getInstance().goToRNAuth(activity, spNo, serviceType);
            activity.finish();
        }
    }

    @Override
    public void onLeftBtnClick() {
        presenter.certificationShowing = false;
        if (presenter.mContext instanceof LuckyMoneyActivity) {
            ((Activity) presenter.mContext).finish();
        }
    }
}
