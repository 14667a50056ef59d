/*
 * Wraps a map from integer keys to lists of selected ids in a Serializable object, so the map can
 * be passed around as one value.
 */
package com.baidu.hi.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SelectionHolder implements Serializable {
    private Map<Integer, List<Long>> selectedIds = null;

    public  SelectionHolder(Map<Integer, List<Long>> selectedMap){
        selectedIds = selectedMap;
    }

    public Map<Integer, List<Long>> getSelectedIds() {
        return selectedIds;
    }
}
