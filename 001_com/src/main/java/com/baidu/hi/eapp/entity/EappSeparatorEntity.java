/*
 * A list item with no data of its own; it only reports its view type, so the list can tell it
 * apart from app rows.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.eapp.viewtype.EappViewType;

/**
 * A gap row between the common apps and the rest (shown by SpacerRenderer).
 */
public class EappSeparatorEntity extends EappViewType {
    @Override
    public int getViewType() {
        return 5;
    }
}
