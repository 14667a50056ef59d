/*
 * Adds a ContactsSelectHeaderWapper to a ContactsSelectHeaderContainer, taps it, and checks the
 * order in which the row reports changes to its OnChildChangedNotify. Screen logs each callback as
 * a word in calls and keeps the last removed view, so a test can compare the whole sequence as one
 * string.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of picked contacts on a select screen: the screen hears each avatar added, and a tap
 * on an avatar takes it out (deselects it), which the screen hears too; an avatar made for show
 * only stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsSelectHeaderContainerTest {

    /**
     * Records callbacks in arrival order; calls.toString() gives "[a, b, ...]", which is compared
     * against one expected string.
     */
    static class Screen implements ContactsSelectHeaderContainer.OnChildChangedNotify {
        final List<String> calls = new ArrayList<>();
        View lastRemoved;

        @Override
        public void onChildAdded() {
            calls.add("added");
        }

        @Override
        public void onChildAdded(View child) {
            calls.add("added view");
        }

        @Override
        public void onChildRemoved(View child) {
            calls.add("removed");
            lastRemoved = child;
        }

        @Override
        public void onChildNumChanged() {
            calls.add("count");
        }
    }

    @Test
    public void tappingAPickedAvatarTakesItOutOfTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        ContactsSelectHeaderContainer row = new ContactsSelectHeaderContainer(context);
        Screen screen = new Screen();
        row.setOnChildChangedNotify(screen);

        ContactsSelectHeaderWapper avatar = new ContactsSelectHeaderWapper(context, row, true);
        avatar.setPosition(3);
        row.addView(avatar);
        assertEquals(1, row.getChildCount());

        avatar.performClick();

        assertEquals(0, row.getChildCount());
        assertSame(avatar, screen.lastRemoved);
        // Adding one avatar fires the no-argument added, then the with-view added, then a count
        // change; the tap fires removed and a second count change.
        assertEquals("[added, added view, count, removed, count]", screen.calls.toString());
    }

    @Test
    public void anAvatarMadeNotClickableStaysInTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        ContactsSelectHeaderContainer row = new ContactsSelectHeaderContainer(context);
        ContactsSelectHeaderWapper avatar = new ContactsSelectHeaderWapper(context, row);
        avatar.setClickable(false);
        row.addView(avatar);

        avatar.performClick();

        // No Screen is set in this test, so only the child count shows that the tap removed
        // nothing.
        assertEquals(1, row.getChildCount());
    }
}
