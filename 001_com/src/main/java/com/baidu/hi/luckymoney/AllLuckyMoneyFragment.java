package com.baidu.hi.luckymoney;

/**
 * 全部红包页：收到的和发出的红包记录。
 * IN PROGRESS: a skeleton so LuckyMoneyActivity builds; its view contract, layout and presenter
 * binding are not written yet (createPresenter answers null, so the screen cannot be shown).
 */
public class AllLuckyMoneyFragment extends SwipeBackFragment {

    public AllLuckyMoneyFragment() {
    }

    @Override
    BasePresenter createPresenter() {
        return null;
    }

    @Override
    BaseView getMvpView() {
        return this;
    }

    @Override
    boolean onBackPressed() {
        return true;
    }

    @Override
    void setLoading(boolean isLoading) {
    }

    @Override
    protected void checkFling(int flingType) {
    }
}
