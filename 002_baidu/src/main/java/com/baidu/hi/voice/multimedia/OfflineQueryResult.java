/*
 * Collects offline conference messages across one or more addEntities calls, plus a flag marking
 * the load as complete.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.ConferenceMessage;

import java.util.ArrayList;
import java.util.List;

public class OfflineQueryResult {
    private final List<ConferenceMessage> entities = new ArrayList<>();

    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public List<ConferenceMessage> getEntities() {
        return entities;
    }

    public void addEntities(List<ConferenceMessage> entities) {
        // Appends rather than replaces, so repeated calls accumulate; getEntities returns this
        // same list.
        this.entities.addAll(entities);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
