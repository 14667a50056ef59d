/*
 * Wraps a list of StaffSearchItem results; the setter stores the reference it is given, so callers
 * share that list.
 */
package com.baidu.hi.voicecontrol.holder;

import com.baidu.hi.search.entity.StaffSearchItem;

import java.util.List;

public class EntityListHolder {
    private List<StaffSearchItem> entities;

    public List<StaffSearchItem> getEntities() {
        return entities;
    }

    public void setEntities(List<StaffSearchItem> entities) {
        this.entities = entities;
    }
}
