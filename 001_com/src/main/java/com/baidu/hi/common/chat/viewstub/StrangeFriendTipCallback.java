package com.baidu.hi.common.chat.viewstub;

/**
 * The chat screen's side of the stranger / other-corp tips: asked to take the safety tip down
 * (with its animation) when the tip should no longer show.
 */
public interface StrangeFriendTipCallback {

    /** Hides the safety tip, cancelling one still waiting to show. */
    void showStrangeTipAnim();
}
