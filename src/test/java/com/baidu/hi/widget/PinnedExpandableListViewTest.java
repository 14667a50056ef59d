/*
 * Supplies a two-group expandable adapter that also decides the pinned header state. The test then
 * feeds the list view top positions directly through configurePinnedHeader, bypassing scrolling.
 * It checks the header's visibility, the group the adapter binds, and the state the list passes
 * back to the adapter.
 */
package com.baidu.hi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The contact tree's pinned group header: shown for an unfolded group whose rows are scrolling
 * under it, gone for a folded group's own row, and bound by the adapter to the group at the top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedExpandableListViewTest {

    /** Two groups of three; the pinned header follows the adapter's rule. */
    static class Groups extends BaseExpandableListAdapter implements PinnedExpandableListView.PinnedHeaderAdapter {
        final Context context;
        /**
         * Group and state from the latest configurePinnedHeader call on the adapter; both stay -1
         * until the list calls it.
         */
        int boundGroup = -1;
        int lastState = -1;

        Groups(Context context) {
            this.context = context;
        }

        @Override
        public int getPinnedHeaderState(boolean expanded, int groupPosition, int childPosition) {
            // A child position equal to the child count, 3 for every group here, is one past the
            // last child and yields state 2.
            if (childPosition == getChildrenCount(groupPosition)) {
                return 2;
            } else if (childPosition == -1 && !expanded) {
                return 0;
            }
            // Every other position, including the group row of an unfolded group, yields state 1.
            return 1;
        }

        @Override
        public void configurePinnedHeader(boolean expanded, View header, int groupPosition, int childPosition, int state) {
            // Records the arguments, so the test can read which group and state the list last
            // pushed to the header.
            boundGroup = groupPosition;
            lastState = state;
            ((TextView) header).setText("group " + groupPosition);
        }

        /**
         * Fixed sizes keep every position the test uses valid: groups 0 and 1, and children 0 to
         * 2.
         */
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 3;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new TextView on every call, ignoring convertView; the test needs the views to
            // exist, not to be recycled.
            return new TextView(context);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return new TextView(context);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    @Test
    public void theHeaderFollowsTheGroupAtTheTop() {
        Context context = RuntimeEnvironment.getApplication();
        PinnedExpandableListView list = new PinnedExpandableListView(context);
        Groups groups = new Groups(context);
        list.setAdapter(groups);
        TextView header = new TextView(context);
        // The header is a plain TextView, so the adapter's configurePinnedHeader can cast it and
        // set its label.
        list.setPinnerHeaderView(header);
        // Only group 0 is unfolded; group 1 stays folded, which the last check relies on.
        list.expandGroup(0);

        // Stands for group 0's first child at the top of the list; the adapter binds group 0 and
        // writes its label into the header.
        list.configurePinnedHeader(0, 0);
        assertTrue(list.isPinnedHeaderVisible());
        assertEquals(0, groups.boundGroup);
        assertEquals("group 0", header.getText().toString());

        // The last row of group 0 at the top: the next header pushes this one up.
        list.configurePinnedHeader(0, 2);
        assertTrue(list.isPinnedHeaderVisible());
        assertEquals(PinnedExpandableListView.PINNED_HEADER_PUSHED_UP, groups.lastState);

        // A folded group's own row at the top needs no pinned copy.
        list.configurePinnedHeader(1, -1);
        assertFalse(list.isPinnedHeaderVisible());
    }
}
