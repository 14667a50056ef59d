/*
 * Placeholder like-details screen with no layout and no presenter. Its overrides do nothing beyond
 * claiming every back press and returning itself as the view.
 */
package com.baidu.hi.luckymoney;

/**
 * 点赞红包详情页。
 * IN PROGRESS: a skeleton so LuckyMoneyActivity builds; its view contract, layout and presenter
 * binding are not written yet (createPresenter answers null, so the screen cannot be shown).
 */
public class EnvelopeLikeDetailFragment extends SwipeBackFragment {

    public EnvelopeLikeDetailFragment() {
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
