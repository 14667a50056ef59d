/*
 * The four argument-free actions a gesture screen asks its presenter to perform.
 */
package com.baidu.hi.beep.presenter;

public interface BeepGestureController {
    void checkGesture();

    void modifyGesture();

    void wipeBeepData();

    void pullVerifyRequest();


}
