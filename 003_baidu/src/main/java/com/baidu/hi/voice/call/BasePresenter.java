/*
 * Maps a screen's ready and unready calls onto ViewPresenter's setView and detach, and exposes
 * getView as getUi, so a presenter holds its screen only between those two calls.
 */
package com.baidu.hi.voice.call;

import com.baidu.hi.voice.presenter.ViewPresenter;
import com.baidu.hi.voice.view.BaseView;

/**
 * A call-screen presenter that the screen attaches with onUiReady and detaches with onUiUnready.
 * The view reference itself is kept by ViewPresenter.
 *
 * @param <U> view type
 */
public abstract class BasePresenter<U extends BaseView> extends ViewPresenter<U> {

    /**
     * The screen is ready: keep its view.
     */
    public void onUiReady(U ui) {
        setView(ui);
    }

    /**
     * The screen is going away: drop its view. Calling it twice does no harm.
     */
    public void onUiUnready(U ui) {
        detach(ui);
    }

    /**
     * @return the attached view, null before onUiReady or after onUiUnready
     */
    public U getUi() {
        return getView();
    }
}
