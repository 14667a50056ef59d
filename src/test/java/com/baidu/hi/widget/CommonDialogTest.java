/*
 * Builds real CommonDialogs from DialogConfig objects inside a started Activity and works them
 * through their views. Rows are tapped by calling the list's item-click listener directly; buttons
 * are pressed with performClick on their ids. The first test follows the multi-choice path, where
 * the right button hands the ticked positions to the listener. The second follows the input path,
 * where the listener's answer to the right button decides whether the dialog stays open. The
 * numeric dialogType and buttonType values pick those paths.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.hi.R;
import com.baidu.hi.entity.DialogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * CommonDialog builds a dialog from a DialogConfig: a multi-choice list hands the ticked rows to
 * its listener when a button is pressed, and a list can keep its last item back until asked.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    private static Activity activity() {
        // The dialog is created from an Activity, not the application, since a Dialog needs an
        // activity's window to attach to.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void multiChoiceListHandsTheTickedRowsToTheRightButton() {
        DialogConfig config = new DialogConfig();
        config.context = activity();
        config.dialogType = 11;
        config.buttonType = 6;
        config.title = "Pick";
        config.items = new String[] {"red", "green", "blue"};
        // Row 0 starts ticked, so the first tap below unticks it.
        config.checkedPositions = new int[] {0};
        final List<int[]> chosen = new ArrayList<>();
        config.multiChoiceListener = new DialogConfig.MultiChoiceListener() {
            @Override
            public boolean onLeftChecked(int[] checkedPositions) {
                return false;
            }

            @Override
            public boolean onRightChecked(int[] checkedPositions) {
                chosen.add(checkedPositions);
                // Returning true lets the dialog close after the right button, as the last assert
                // checks.
                return true;
            }
        };
        CommonDialog commonDialog = new CommonDialog(config);
        commonDialog.dialog.show();

        ListView list = (ListView) commonDialog.dialog.findViewById(R.id.custom_listview);
        // Untick the preselected "red", tick "blue".
        tapRow(list, 0);
        tapRow(list, 2);
        commonDialog.dialog.findViewById(R.id.dialog_right_bt).performClick();

        assertEquals(1, chosen.size());
        // The ticked set goes {0}, then {} after tapping row 0, then {2} after tapping row 2, so
        // the listener gets only position 2.
        assertArrayEquals(new int[] {2}, chosen.get(0));
        assertFalse(commonDialog.isShowing());
    }

    @Test
    public void inputDialogKeepsItOpenWhileTheListenerRefuses() {
        DialogConfig config = new DialogConfig();
        config.context = activity();
        config.dialogType = 14;
        config.buttonType = 7;
        config.inputHint = "name";
        final List<String> typed = new ArrayList<>();
        config.inputListener = new DialogConfig.InputListener() {
            @Override
            public boolean onLeftInput(Editable text) {
                return true;
            }

            @Override
            public boolean onRightInput(Editable text) {
                typed.add(text.toString());
                // Refuses text of two characters or fewer: "ab" (length 2) keeps the dialog open,
                // "abc" (length 3) lets it close.
                return text.length() > 2;
            }
        };
        CommonDialog commonDialog = new CommonDialog(config);
        commonDialog.dialog.show();
        android.widget.EditText input = (android.widget.EditText) commonDialog.dialog.findViewById(R.id.dialog_input);

        input.setText("ab");
        commonDialog.dialog.findViewById(R.id.dialog_right_bt).performClick();
        assertTrue(commonDialog.isShowing());

        input.setText("abc");
        commonDialog.dialog.findViewById(R.id.dialog_right_bt).performClick();
        assertFalse(commonDialog.isShowing());
        // The listener runs on both presses, so a refused press still reaches it; the accepted
        // text is the second entry.
        assertEquals(2, typed.size());
        assertEquals("abc", typed.get(1));
    }

    private static void tapRow(ListView list, int position) {
        // The row is built from the adapter rather than taken from the list, so the tap works
        // whether or not the list has laid out its rows. The position is passed as the id as well.
        View row = list.getAdapter().getView(position, null, list);
        AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
        listener.onItemClick(list, row, position, position);
    }
}
