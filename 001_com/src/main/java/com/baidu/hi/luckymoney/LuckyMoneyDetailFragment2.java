package com.baidu.hi.luckymoney;

/**
 * 从聊天页进入的红包详情页。
 * IN PROGRESS: a skeleton so LuckyMoneyActivity builds; its view contract, layout and presenter
 * binding are not written yet (createPresenter answers null, so the screen cannot be shown).
 */
public class LuckyMoneyDetailFragment2 extends SwipeBackFragment {

    public LuckyMoneyDetailFragment2() {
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
