/*
 * Holds the bubble's placement relative to its anchor as two int codes, one horizontal and one
 * vertical. From these codes it derives which way the bubble's arrow should point. The arrow gets
 * a direction only when exactly one axis carries a placement code.
 */
package com.baidu.hi.bubbleview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RelativePos {

    /**
     * Source-retention marker with no members, so it documents the intended values but does not
     * restrict the int at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RelativeH {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RelativeV {

    }

    // Only the values 1 and 2 place the bubble beside the anchor; any other value means no offset on that axis.
    @RelativeH
    private int horizontal;

    @RelativeV
    private int vertical;

    public RelativePos(@RelativeH int horizontal, @RelativeV int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    private boolean hasHorizontal() {
        return horizontal == 1
                || horizontal == 2;
    }

    private boolean hasVertical() {
        return vertical == 1
                || vertical == 2;
    }

    /**
     * A horizontal-only placement points sideways: (2, 0) gives Left and (1, 0) gives Right. A
     * vertical-only placement gives Up for 2 and Down for 1. When both axes are set, as in (1, 1),
     * or neither is, the result is None.
     */
    public BubbleStyle.ArrowDirection getArrowDirection() {
        if (hasHorizontal() && !hasVertical()) {
            if (horizontal == 2) {
                return BubbleStyle.ArrowDirection.Left;
            } else if (horizontal == 1) {
                return BubbleStyle.ArrowDirection.Right;
            }
        }

        if (!hasHorizontal() && hasVertical()) {
            if (vertical == 2) {
                return BubbleStyle.ArrowDirection.Up;
            } else if (vertical == 1) {
                return BubbleStyle.ArrowDirection.Down;
            }
        }
        return BubbleStyle.ArrowDirection.None;
    }

    public int getHorizontal() {
        return horizontal;
    }

    public int getVertical() {
        return vertical;
    }
}
