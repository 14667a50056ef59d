/*
 * Holds static checks with no state of their own; the one check here asks the voice manager
 * whether its call screen is visible.
 */
package com.baidu.hi.logic;

import com.baidu.hi.voice.presenter.VoiceManager;

/**
 * Small checks shared by the program's parts.
 */
public class CommonFunctionLogic {

    private CommonFunctionLogic() {
    }

    /**
     * True while the program's own call screen is showing; a phone call's caller popup then stays
     * hidden so as not to cover it.
     */
    public static boolean isShowInComing() {
        return VoiceManager.getInstance().isInCallUiVisible();
    }
}
