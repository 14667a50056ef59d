/*
 * Lets a popup set which side a bubble's arrow sticks out of; BubbleFrameLayout implements it, and
 * BubblePopupWindow sets it before each show.
 */
package com.baidu.hi.bubbleview;

/**
 * What a bubble looks like: the side its arrow points to.
 */
public interface BubbleStyle {

    /** The side of the bubble the arrow sticks out of; None draws no arrow. */
    enum ArrowDirection {
        None, Left, Up, Right, Down
    }

    void setArrowDirection(ArrowDirection direction);

    ArrowDirection getArrowDirection();
}
