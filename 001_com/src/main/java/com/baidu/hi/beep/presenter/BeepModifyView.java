/*
 * The two view updates BeepGesturePresenter makes after checking whether a gesture exists.
 */
package com.baidu.hi.beep.presenter;

public interface BeepModifyView {


    void showBeepModify();

    void hintBeepModify();

}
