/*
 * A fragment whose hooks all do nothing. It returns itself as its view and no presenter, ignores
 * loading and fling calls, and always reports the envelope as not opened.
 */
package com.baidu.hi.luckymoney;

/**
 * 打开点赞红包页。
 * IN PROGRESS: a skeleton so LuckyMoneyActivity builds; its view contract, layout and presenter
 * binding are not written yet (createPresenter answers null, so the screen cannot be shown).
 */
public class OpenEnvelopeLikeFragment extends SwipeBackFragment {

    public OpenEnvelopeLikeFragment() {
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
        // Always true, as in the record lists.
        return true;
    }

    @Override
    void setLoading(boolean isLoading) {
    }

    @Override
    protected void checkFling(int flingType) {
    }

    /** True once the envelope's open animation has run and the details show. */
    public boolean isEnvelopeOpened() {
        // Always false, so callers never see the envelope as opened.
        return false;
    }

    public void stopOpenAnimation(boolean reset) {
    }
}
