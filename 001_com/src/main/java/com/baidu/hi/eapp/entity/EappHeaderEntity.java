/*
 * A list header row that only reports view type 4.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.eapp.viewtype.EappViewType;

public class EappHeaderEntity extends EappViewType {
    @Override
    public int getViewType() {
        return 4;
    }
}
