/*
 * Runnable that cancels the presenter's shared animator once the presenter has no view (getView
 * returns null after detachView or unbindView) or the view reports the detail as not visible.
 */
package com.baidu.hi.luckymoney;

class DetailPresenter2$1 implements Runnable {
    final DetailPresenter2 presenter;

    DetailPresenter2$1(DetailPresenter2 presenter) {
        this.presenter = presenter;
    }

    /**
     * When the view is present and the detail is visible, run does nothing and the animator keeps
     * running.
     */
    @Override
    public void run() {
        DetailView detailView = (DetailView) this.presenter.getView();
        if (detailView == null || detailView.isDetailVisible() == false) {
            this.presenter.animator.cancel();
        }
    }
}
