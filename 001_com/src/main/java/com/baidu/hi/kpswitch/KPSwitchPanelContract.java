/*
 * Interface only; each implementer decides how the shown flag and the keyboard height change its
 * layout.
 */
package com.baidu.hi.kpswitch;

/**
 * A panel that takes the soft keyboard's place (faces, more actions): it is told the keyboard's
 * height, so it opens exactly as tall, and whether it is shown in the keyboard's stead.
 */
public interface KPSwitchPanelContract {

    void setPanelShown(boolean isShown);

    boolean isPanelShown();

    void setKeyboardHeight(int keyboardHeight);
}
