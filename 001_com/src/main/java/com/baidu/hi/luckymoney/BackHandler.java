/*
 * Interface through which a host receives a SwipeBackFragment and passes touch events on to it.
 */
package com.baidu.hi.luckymoney;

import android.view.MotionEvent;

interface BackHandler {

    void setFragment(SwipeBackFragment uplusFragment);

    boolean dispatchFragmentTouchEvent(MotionEvent ev);
}
