/*
 * Builds an OptionGridAdapter over ten identical items under Robolectric, then checks its count, a
 * padding position, and the label text of both a real cell and a padding cell.
 */
package com.baidu.hi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.OperationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The option grid fills whole pages of eight: ten options give sixteen cells, the last six blank,
 * and each option shows the label its string resource names.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionGridAdapterTest {

    @Test
    public void optionsFillWholePagesUnderTheirLabels() {
        Context context = RuntimeEnvironment.getApplication();
        List<OperationItem> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Every item shares one icon and one label resource, and only the first argument
            // differs, so any real cell's label must come from R.string.notes.
            items.add(new OperationItem("-" + i, R.drawable.girdview_item_sticker_default, R.string.notes));
        }
        OptionGridAdapter adapter = new OptionGridAdapter(context, new GridView(context), items);

        // 16 is two pages of 8: ten items spill past the first page, so the count rounds up to the
        // next multiple of 8.
        assertEquals(16, adapter.getCount());
        // Position 12 lies in the padding (positions 10 to 15), so no item backs it.
        assertNull(adapter.getItem(12));
        FrameLayout parent = new FrameLayout(context);
        View cell = adapter.getView(3, null, parent);
        TextView label = (TextView) cell.findViewById(R.id.opt_griditem_txt);
        // The expected text is resolved through context.getString, so the check does not depend on
        // the resource's wording.
        assertEquals(context.getString(R.string.notes), label.getText().toString());
        View blank = adapter.getView(12, null, parent);
        // A padding cell still has the label view, holding empty text.
        assertEquals("", ((TextView) blank.findViewById(R.id.opt_griditem_txt)).getText().toString());
    }
}
