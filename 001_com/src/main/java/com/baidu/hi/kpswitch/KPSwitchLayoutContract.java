/*
 * Implementers decide how show and hidePanel change the layout, and isVisible reports the result.
 */
package com.baidu.hi.kpswitch;

/**
 * The layout side of a keyboard-switch panel: show it, hide it, and whether it shows.
 */
public interface KPSwitchLayoutContract {

    void show();

    void hidePanel();

    boolean isVisible();
}
