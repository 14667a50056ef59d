/*
 * The lifecycle contract a screen drives on its presenter: bind the view, pass on start and stop,
 * unbind it, and ask for further pages.
 */
package com.baidu.hi.luckymoney;

/**
 * What a lucky money presenter offers its screen: binding and unbinding the view, the screen's
 * start and stop, and loading the next page of a list.
 */
interface LuckyMoneyViewBinder {

    void bindView(BaseView view);

    void unbindView(BaseView view);

    void onStart();

    void onStop();

    void loadMore();
}
