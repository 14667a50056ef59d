/*
 * Countdown step for the presenter: each run ticks the view's countdown and cancels countdownTimer
 * once the view is gone or tickCountdown returns false.
 */
package com.baidu.hi.luckymoney;

class LuckyMoneyLikeDetailPresenter$1 implements Runnable {
    final OpenEnvelopeLikePresenter presenter;

    LuckyMoneyLikeDetailPresenter$1(OpenEnvelopeLikePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        LuckyMoneyLikeDetailView view = this.presenter.getView();
        if (view == null || !view.tickCountdown()) {
            this.presenter.countdownTimer.cancel();
        }
    }
}
