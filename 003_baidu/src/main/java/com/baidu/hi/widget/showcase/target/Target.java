/*
 * TargetItem implements this and adds the view id and the extra gap.
 */
package com.baidu.hi.widget.showcase.target;

/**
 * What a tutorial overlay points at: the tip to show, and whether touches may reach the view
 * under it.
 */
public interface Target {

    String getText();

    boolean isTouchable();
}
