/*
 * Builds the first page of the expression panel through ExpressionPagerAdapter, checks the emoji
 * screens it lays out, and taps cells of the first screen through ExpressGridView's listener. That
 * listener is set with a static setter, so all grid views share it, and it is cleared after each
 * test. The last step turns emoticons off on the adapter and instantiates the same page again to
 * see the setting reach the grid.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.hi.R;
import com.baidu.hi.adapter.ExpressionPagerAdapter;
import com.baidu.hi.entity.Expression;
import com.baidu.hi.expression.ExpressionConstants;
import com.baidu.hi.listener.ExpressClickListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression pager's emoji page lays the faces out in screens of seventeen, each ending with
 * the delete key; a tap on a cell hands its expression to the panel's listener, and a disabled
 * panel takes no taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionPagerTest {

    @After
    public void forgetListener() {
        ExpressGridView.setBaseExpressListener(null);
    }

    @Test
    public void emojiPageShowsTheFacesAndTheDeleteKeyAndHandsTapsOn() {
        Context context = RuntimeEnvironment.getApplication();
        View page = LayoutInflater.from(context).inflate(R.layout.layout_expression_gridview, null);
        List<View> pages = new ArrayList<>();
        pages.add(page);
        ExpressionPagerAdapter adapter = new ExpressionPagerAdapter(pages, context);
        FrameLayout pager = new FrameLayout(context);
        // Instantiating item 0 fills the inflated page. A plain FrameLayout is enough as the
        // container, since only a ViewGroup to add into is needed.
        adapter.instantiateItem(pager, 0);

        int faces = ExpressionConstants.emojiKeys.length;
        ExpressScrollLayout screens = (ExpressScrollLayout) page.findViewById(R.id.express_scroll_views);
        // One screen for every 17 faces, rounded up: with 40 keys that would be ceil(40 / 17.0) =
        // 3 screens.
        assertEquals((int) Math.ceil(faces / 17.0), screens.getChildCount());
        ExpressGridView first = (ExpressGridView) screens.getChildAt(0);
        int onFirst = Math.min(faces, 17);
        // The first screen holds min(faces, 17) faces plus one more cell for the delete key.
        assertEquals(onFirst + 1, first.getExpressAdapter().getCount());

        final List<Expression> tapped = new ArrayList<>();
        ExpressGridView.setBaseExpressListener(new ExpressClickListener() {
            @Override
            public void onExpressClickListener(Expression expression) {
                tapped.add(expression);
            }

            @Override
            public void onExpressLongClickListener(View v, View b, Expression expression) {
            }

            @Override
            public void onExpressUpListener() {
            }
        });
        first.onItemClick(first, null, 1, 1);
        // Position 1 is the second face; position onFirst is the cell just after the faces, the
        // delete key.
        first.onItemClick(first, null, onFirst, onFirst);
        assertEquals(2, tapped.size());
        assertEquals(ExpressionConstants.emojiKeys[1], tapped.get(0).code);
        assertEquals(ExpressionConstants.emojiValues[1], tapped.get(0).eId);
        // The tap on the cell after the faces comes back with displayType 1, unlike the face cell.
        assertEquals(1, tapped.get(1).displayType);
        assertTrue(first.isEnabled());

        adapter.setEmoticonEnabled(false);
        adapter.destroyItem(pager, 0, page);
        adapter.instantiateItem(pager, 0);
        // screens still refers to the layout inside page, which the second instantiateItem reuses,
        // so its first screen now reads as disabled.
        assertFalse(screens.getChildAt(0).isEnabled());
    }
}
