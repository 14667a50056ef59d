/*
 * Sorts four SortModel entries with PinyinComparator, then wraps them in a SortAdapter together
 * with a name-to-calling-code map. The checks cover item order, the section-to-position lookup,
 * and the letter and code views of rendered rows. The list is sorted before the adapter is built,
 * and every position the checks use assumes that order.
 */
package com.baidu.hi.widget.sortlistview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.hi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The country picker's list: countries in index-letter order with "#" last, the letter shown over
 * the first country of each letter, and the side bar's letter finding its first row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountryListTest {

    /**
     * Builds a row from a display name and its index letter; no other SortModel field is set.
     */
    private static SortModel country(String name, String letter) {
        SortModel model = new SortModel();
        model.setName(name);
        model.setLetter(letter);
        return model;
    }

    @Test
    public void countriesAreFiledByLetterWithNoLetterLast() {
        List<SortModel> list = new ArrayList<>();
        // Added out of order: "#" comes first, and the two C names are in the order Chile, then
        // Canada.
        list.add(country("9 Islands", "#"));
        list.add(country("Chile", "C"));
        list.add(country("Austria", "A"));
        list.add(country("Canada", "C"));
        // Expected order is Austria, Chile, Canada, 9 Islands, at positions 0 to 3.
        Collections.sort(list, new PinyinComparator());

        // Only Canada has a calling code in this map.
        HashMap<String, String> codes = new HashMap<>();
        codes.put("Canada", "+1");
        SortAdapter adapter = new SortAdapter(RuntimeEnvironment.getApplication(), list, codes);

        assertEquals("Austria", ((SortModel) adapter.getItem(0)).getName());
        assertEquals("9 Islands", ((SortModel) adapter.getItem(3)).getName());
        // getPositionForSection returns the first row with that letter: C at 1 and # at 3, while a
        // letter with no rows gives -1.
        assertEquals(1, adapter.getPositionForSection('C'));
        assertEquals(3, adapter.getPositionForSection('#'));
        assertEquals(-1, adapter.getPositionForSection('Z'));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each row is built with a null convertView, so it gets its own view. Row 1 opens C and
        // shows the letter; row 2 follows it and hides the letter.
        View firstC = adapter.getView(1, null, parent);
        View secondC = adapter.getView(2, null, parent);
        assertEquals(View.VISIBLE, firstC.findViewById(R.id.sort_item_letter).getVisibility());
        assertEquals(View.GONE, secondC.findViewById(R.id.sort_item_letter).getVisibility());
        // Stable sort: Chile stays before Canada, which shows its calling code.
        assertEquals("Canada", ((TextView) secondC.findViewById(R.id.sort_item_name)).getText().toString());
        assertEquals("+1", ((TextView) secondC.findViewById(R.id.sort_item_code)).getText().toString());
    }
}
