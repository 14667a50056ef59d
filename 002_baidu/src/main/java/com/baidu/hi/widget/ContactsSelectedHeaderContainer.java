/*
 * Holds two plain numbers on a grid cell view, so a click handler can map the cell back to its row
 * and its slot in that row.
 */
package com.baidu.hi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * One member cell (avatar over name) in a row of a contact grid. It remembers the row (position)
 * and the cell in that row (index), so a click can find the member it shows.
 */
public class ContactsSelectedHeaderContainer extends RelativeLayout {

    /**
     * Both start at 0 until set, which reads the same as the first slot of the first row, so a
     * cell must be given both before its clicks are read.
     */
    private int position;
    private int index;

    public ContactsSelectedHeaderContainer(Context context) {
        super(context);
    }

    public ContactsSelectedHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
