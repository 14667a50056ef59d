package com.baidu.hi.voicecontrol.holder;

import com.baidu.hi.search.entity.SearchEntity;

import java.util.List;

/**
 * Plain holder for a list of search entities; the list is stored as given.
 */
public class EntityListHolder {
    private List<SearchEntity> entities;

    public List<SearchEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<SearchEntity> entities) {
        this.entities = entities;
    }
}
