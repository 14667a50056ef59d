/*
 * Fills an OperationGridView page from a list of ten items, then checks its cells and a tap
 * through its adapter, without any layout pass. copyRange copies the page's share into the page's
 * own list, and refreshAdapter makes the adapter show it. onItemClick hands the tapped cell's item
 * to the InputCallback set with setBaseOperationListener.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.hi.entity.OperationItem;
import com.baidu.hi.listener.InputCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the operation menu shows its share of the items (eight a page, the rest empty cells),
 * each under its name, and a tap on one hands that item to the input's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationGridViewTest {

    @Test
    public void aPageShowsItsItemsAndHandsTheTappedOneOn() {
        List<OperationItem> all = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // An app's item (key -13) shows its icon from its url.
            OperationItem item = new OperationItem("-13", "sub", "App " + i, "https://apps.example/" + i, "", i);
            all.add(item);
        }
        OperationGridView page = new OperationGridView(RuntimeEnvironment.application, null);
        // The second page takes items 8 and 9.
        page.copyRange(8, 16, page.getList(), all);
        page.refreshAdapter();

        // There are eight cells although only two items landed; cells 2 to 7 are the empty
        // fillers.
        assertEquals(8, page.getAdapter().getCount());
        View cell = page.getAdapter().getView(1, null, new FrameLayout(RuntimeEnvironment.application));
        // Cell 1 is the page's second item, all[9], named "App 9".
        assertEquals("App 9", ((TextView) cell.findViewById(com.baidu.hi.R.id.opt_griditem_txt)).getText().toString());

        final List<OperationItem> tapped = new ArrayList<>();
        page.setBaseOperationListener(new InputCallback() {
            @Override
            public void onOperationListener(OperationItem item) {
                tapped.add(item);
            }
        });
        // Position 1 is the same cell whose name was read above.
        page.onItemClick(page, cell, 1, 1);
        assertEquals(1, tapped.size());
        // The tap hands on the very object from all, not an equal copy.
        assertSame(all.get(9), tapped.get(0));
    }
}
