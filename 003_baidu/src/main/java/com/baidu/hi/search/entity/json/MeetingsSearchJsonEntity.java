/*
 * Bean for one page of a meeting room search. The JSON key "items" is bound to itemsEntities
 * through @JSONField, and total binds by name.
 */
package com.baidu.hi.search.entity.json;

import com.alibaba.fastjson.annotation.JSONField;
import com.baidu.hi.BaseEntity;

import java.util.List;

/**
 * The data of a meeting room search: one page of hits ("items") and how many there are in all.
 */
public class MeetingsSearchJsonEntity extends BaseEntity {

    @JSONField(name = "items")
    private List<MeetingItemsJsonEntity> itemsEntities;
    /**
     * Counts every hit, not just this page's, so comparing it with the number of items loaded so
     * far shows whether more pages remain.
     */
    private int total;

    public List<MeetingItemsJsonEntity> getItemsEntities() {
        return itemsEntities;
    }

    public void setItemsEntities(List<MeetingItemsJsonEntity> itemsEntities) {
        this.itemsEntities = itemsEntities;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
