/*
 * Exercises DialogManager's dialogs on Robolectric activities. Each test builds a live Activity,
 * shows a dialog through the singleton, then finds views by text or type and taps them. The
 * callback helper records "left" or "right" in calls and closes on the right button only when told
 * to. The recorded order and isShowing together therefore show how each button is routed. Because
 * the manager keeps its front activity across tests, setUp clears it and tearDown destroys the
 * test's activity.
 */
package com.baidu.hi.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static com.baidu.hi.widget.DialogViews.tap;
import static com.baidu.hi.widget.DialogViews.withText;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.widget.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogManagerTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Per-test record of callback calls in order, compared as a list string such as "[right,
     * left]".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // The manager outlives screens: no screen of an earlier test is in front.
        DialogManager.getInstance().setActivity(null);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * leftLogic always returns true; rightLogic returns closeOnRight, and a false return keeps the
     * dialog on screen, as callbackReturningFalseKeepsDialogOpen shows.
     */
    private DialogManager.DialogCallback callback(final boolean closeOnRight) {
        return new DialogManager.DialogCallback() {
            @Override
            public boolean leftLogic() {
                calls.add("left");
                return true;
            }

            @Override
            public boolean rightLogic() {
                calls.add("right");
                return closeOnRight;
            }
        };
    }

    /**
     * Runs the main looper's pending tasks before the dialog is inspected, and returns the same
     * dialog so a show call can be wrapped inline.
     */
    private static <T> T shown(T dialog) {
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void confirmDialogShowsTextsAndRoutesButtonsToCallback() {
        Dialog dialog = shown(DialogManager.getInstance().showConfirmDialog(activity, "Delete", "Delete this file?",
                "Cancel", "Delete", callback(true)));

        assertTrue(dialog.isShowing());
        assertNotNull(withText(dialog, "Delete this file?"));
        assertNotNull(withText(dialog, "Cancel"));
        // With a callback that returns true, tapping the right button records only "right" and
        // dismisses the dialog.
        tap(dialog, "Delete");
        assertEquals("[right]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callbackReturningFalseKeepsDialogOpen() {
        // A null title is accepted here.
        Dialog dialog = shown(DialogManager.getInstance().showConfirmDialog(activity, null, "Agree?",
                "No", "Yes", callback(false)));

        // rightLogic returns false, so the dialog stays up; the left button then returns true and
        // closes it.
        tap(dialog, "Yes");
        assertTrue(dialog.isShowing());
        tap(dialog, "No");
        assertEquals("[right, left]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loneButtonCallsLeftLogic() {
        // An empty title is passed; the dialog's single button is wired to leftLogic.
        Dialog dialog = shown(DialogManager.getInstance().showAlertDialog(activity, "", "No network", "I know",
                callback(true)));

        tap(dialog, "I know");
        assertEquals("[left]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dialogWithoutContextUsesActivitySetAndClosesWhenItIsDestroyed() {
        // With no activity set and no context passed, showDialog shows nothing and returns null.
        assertNull(DialogManager.getInstance().showDialog("t", "m", "l", "r", callback(true)));

        DialogManager.getInstance().setActivity(activity);
        Dialog dialog = DialogManager.getInstance().showDialog("t", "m", "l", "r", callback(true));
        assertTrue(dialog.isShowing());
        assertTrue(DialogManager.getInstance().hasActiveDialog(activity));

        // Destroying the set activity dismisses its dialog and drops it as the front activity, so
        // the next context-less showDialog returns null again.
        DialogManager.getInstance().onActivityDestroy(activity);
        assertFalse(dialog.isShowing());
        assertFalse(DialogManager.getInstance().hasActiveDialog(activity));
        assertNull(DialogManager.getInstance().showDialog("t", "m", "l", "r", callback(true)));
    }

    @Test
    public void listDialogForMessageIsRememberedAndItemClickCloses() {
        // An array, so that the anonymous listener can write the clicked position.
        final int[] clicked = {-1};
        Dialog dialog = DialogManager.getInstance().showListDialog(42L, activity, "File",
                new String[]{"Open", "Delete"}, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clicked[0] = position;
                    }
                });

        // The manager keeps the list dialog as currentDialog and the passed message id as
        // pendingMsgId.
        assertSame(dialog, DialogManager.getInstance().currentDialog);
        assertEquals(42L, DialogManager.getInstance().pendingMsgId);
        ListView list = findList(dialog);
        // performItemClick needs a row view, so the adapter builds one for position 1, "Delete";
        // the click runs the listener and closes the dialog.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hiddenLastItemAppearsOnceQrCodeIsFound() {
        CustomDialog dialog = DialogManager.getInstance().showListDialog(activity, "Image",
                new String[]{"Save", "Forward", "Scan QR code"}, true, null);

        ListView list = findList(dialog.dialog);
        assertEquals(2, list.getAdapter().getCount());
        dialog.showQrCodeItem();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Scan QR code", list.getAdapter().getItem(2));
    }

    @Test
    public void inputDialogHandsTypedTextToCallback() {
        final List<CharSequence> confirmed = new ArrayList<>();
        // Text longer than six characters is cut to six (1234567 becomes 123456 below), and
        // onConfirmClick lets the dialog close only at exactly six.
        Dialog dialog = shown(DialogManager.getInstance().showInputDialog(activity, "Meeting code", "", "code",
                0, 6, "Cancel", "OK", new DialogManager.DialogInputCallback() {
                    @Override
                    public boolean onCancelClick(CharSequence text) {
                        return true;
                    }

                    @Override
                    public boolean onConfirmClick(CharSequence text) {
                        confirmed.add(text.toString());
                        return text.length() == 6;
                    }
                }));
        android.widget.EditText input = findInput(dialog.getWindow().getDecorView());
        input.setText("12345");
        // With five characters onConfirmClick returns false, so the dialog stays open, but the
        // text is still recorded.
        tap(dialog, "OK");
        assertTrue(dialog.isShowing());
        input.setText("1234567");
        assertEquals(6, input.getText().length());
        tap(dialog, "OK");
        assertEquals("[12345, 123456]", confirmed.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void functionListClosesOnPickAndTellsWhichRow() {
        // The list dialog opens on the screen set in front.
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        // createListDialog takes no activity, so the dialog opens on the screen set here.
        DialogManager.getInstance().setActivity(front.get());
        final List<Integer> picked = new ArrayList<>();
        int icon = com.baidu.hi.R.drawable.custom_bottom_dialog_meeting;
        // The function list leaves its last slots empty when it knows fewer functions.
        Dialog dialog = shown(DialogManager.getInstance().createListDialog("Box", 0, "Pick a function",
                new int[]{icon, icon, 0}, new String[]{"Cast", "Call", null},
                new com.baidu.hi.adapter.ItemListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        picked.add(position);
                    }
                }, "Cancel", false));

        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView)
                find(dialog.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotNull(withText(dialog, "Pick a function"));
        assertNotNull(withText(dialog, "Cast"));
        tap(dialog, "Call");

        assertEquals("[1]", picked.toString());
        assertFalse(dialog.isShowing());
        // Destroyed here because tearDown only handles the activity built in setUp.
        front.pause().stop().destroy();
    }

    private static ListView findList(Dialog dialog) {
        return (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
    }

    private static android.widget.EditText findInput(View root) {
        return (android.widget.EditText) find(root, android.widget.EditText.class);
    }

    /**
     * A depth-first search from view through its ViewGroup children that returns the first view
     * that is an instance of type, or null if there is none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
