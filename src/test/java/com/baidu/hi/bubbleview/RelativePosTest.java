/*
 * Checks the arrow direction RelativePos gives for a horizontal and a vertical placement value,
 * the padding BubbleFrameLayout keeps for that arrow, and where BubblePopupWindow.place puts a
 * bubble beside its anchor. Only 1 and 2 name a side, and an arrow appears only when exactly one
 * axis has one.
 */
package com.baidu.hi.bubbleview;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Where a bubble sits beside its anchor decides the side its arrow points from: only one placed
 * axis gives an arrow, and the bubble keeps room for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RelativePosTest {

    @Test
    public void oneAxisGivesTheArrowTowardsTheAnchor() {
        // Vertical 1 places the bubble above the anchor, so the arrow points down; vertical 2
        // places it below, so the arrow points up.
        assertEquals(BubbleStyle.ArrowDirection.Down, new RelativePos(0, 1).getArrowDirection());
        assertEquals(BubbleStyle.ArrowDirection.Up, new RelativePos(0, 2).getArrowDirection());
        assertEquals(BubbleStyle.ArrowDirection.Right, new RelativePos(1, 0).getArrowDirection());
        assertEquals(BubbleStyle.ArrowDirection.Left, new RelativePos(2, 0).getArrowDirection());
    }

    @Test
    public void bothAxesOrNeitherGiveNoArrow() {
        assertEquals(BubbleStyle.ArrowDirection.None, new RelativePos(1, 2).getArrowDirection());
        assertEquals(BubbleStyle.ArrowDirection.None, new RelativePos(0, 0).getArrowDirection());
        assertEquals(BubbleStyle.ArrowDirection.None, new RelativePos(3, 0).getArrowDirection());
    }

    @Test
    public void aBubbleBelowItsAnchorKeepsRoomForTheArrowOnTop() {
        BubbleFrameLayout bubble = new BubbleFrameLayout(RuntimeEnvironment.getApplication());
        // An upward arrow leaves the bottom padding at 0 and puts the arrow's room in the top
        // padding.
        bubble.setArrowDirection(new RelativePos(0, 2).getArrowDirection());
        assertEquals(0, bubble.getPaddingBottom());
        int top = bubble.getPaddingTop();

        // Turning the arrow down moves that same amount to the bottom and sets the top back to 0.
        bubble.setArrowDirection(new RelativePos(0, 1).getArrowDirection());

        assertEquals(top, bubble.getPaddingBottom());
        assertEquals(0, bubble.getPaddingTop());
        assertEquals(true, top > 0);
    }

    @Test
    public void aBubbleAboveItsAnchorIsCentredOnItAndKeptOnScreen() {
        BubblePopupWindow popup = new BubblePopupWindow(new View(RuntimeEnvironment.getApplication()),
                new BubbleFrameLayout(RuntimeEnvironment.getApplication()));
        popup.setPadding(10);
        // Anchor at (100, 500), 200 x 80; bubble 120 x 60; margin 6 above it.
        int[] xy = popup.place(100, 500, 200, 80, 120, 60, new RelativePos(0, 1), 0, 6, 1080);
        assertEquals(140, xy[0]);
        assertEquals(434, xy[1]);

        // Near the left edge the bubble is pushed in to the padding.
        xy = popup.place(0, 500, 40, 80, 120, 60, new RelativePos(0, 2), 0, 6, 1080);
        assertEquals(10, xy[0]);
        assertEquals(586, xy[1]);
    }
}
