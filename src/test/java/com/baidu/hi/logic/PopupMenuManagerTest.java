/*
 * Shows popup menus from PopupMenuManager and MenuPopupManager over a plain Activity, whose
 * content is a FrameLayout with a known id holding a Button as the anchor. The shown window is
 * found through Robolectric's record of the latest popup. The first test reads item texts through
 * the list's adapter and clicks an item. The second shows three menus in turn through both
 * managers, checks that only the newest is showing, and then checks that release closes it. The
 * Config uses the plain Application, so the app's own Application class is not created.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopupMenuManagerTest {

    /**
     * Set on the root layout and passed as the first argument of every show call, so both must use
     * this value.
     */
    private static final int ROOT_ID = 0x7f7f0001;

    private Activity activity;
    private Button anchor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(ROOT_ID);
        anchor = new Button(activity);
        root.addView(anchor);
        activity.setContentView(root);
        // Runs pending main-looper work so the layout is attached before a menu is anchored to the
        // button.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The popup's content may wrap the list in other views, so find walks the view tree.
     */
    private static ListView listOf(PopupWindow window) {
        View content = window.getContentView();
        return (ListView) find(content);
    }

    /**
     * A depth-first search that returns the first ListView it finds, or null when there is none;
     * listOf casts the result, so a null only fails at its first use.
     */
    private static View find(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuShowsTitlesWithBadgesAndHandsClickOnThenCloses() {
        // An array, so the anonymous listener can write the clicked position; -1 means it was
        // never clicked.
        final int[] clicked = {-1};
        // One entry per item in each array: titles, an int (0 for both), and badges, where null
        // means no badge; the listener receives the clicks.
        PopupMenuManager.getInstance().showMenu(ROOT_ID, anchor, activity,
                new String[]{"Search", "Create group"}, new int[]{0, 0}, new String[]{null, "3"},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clicked[0] = position;
                    }
                });
        ShadowLooper.idleMainLooper();

        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = listOf(window);
        assertEquals("Search", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        // The badge is appended after two spaces, so "Create group" with badge "3" reads "Create
        // group  3", while the null badge leaves "Search" unchanged.
        assertEquals("Create group  3", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Clicks position 1 with id 1; the listener must then hold 1, and the window must have
        // closed after the click.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, clicked[0]);
        assertFalse(window.isShowing());
    }

    @Test
    public void newMenuClosesThePreviousOneAndReleaseClosesIt() {
        // Three ways of showing a menu are tested: show, then MenuPopupManager.showListMenu, then
        // showPopupMenu, each with null for the last two arguments.
        PopupMenuManager.getInstance().show(ROOT_ID, anchor, activity, new String[]{"A"}, null, null);
        ShadowLooper.idleMainLooper();
        PopupWindow first = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // The second window is never read; getLatestPopupWindow after the third call returns the
        // third.
        MenuPopupManager.getInstance().showListMenu(ROOT_ID, anchor, activity, new String[]{"B"}, true, null, null);
        PopupMenuManager.getInstance().showPopupMenu(ROOT_ID, anchor, activity, new String[]{"C"}, null, null);
        ShadowLooper.idleMainLooper();
        PopupWindow third = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

        // Showing a later menu, through either manager, closed the first one.
        assertFalse(first.isShowing());
        assertTrue(third.isShowing());
        PopupMenuManager.getInstance().release();
        assertFalse(third.isShowing());
    }
}
