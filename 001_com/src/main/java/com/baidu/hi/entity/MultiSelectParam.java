/*
 * Wraps a map from chat type to selected ids so it can travel as a Serializable; the map is kept
 * by reference, not copied, and the map and lists passed in must themselves be serializable for
 * serialization to succeed.
 */
package com.baidu.hi.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The targets picked in a multi-select screen, handed to the next screen: the selected ids by
 * chat type.
 */
public class MultiSelectParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, List<Long>> selectedIds;

    public MultiSelectParam(Map<Integer, List<Long>> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public Map<Integer, List<Long>> getSelectedIds() {
        return selectedIds;
    }
}
