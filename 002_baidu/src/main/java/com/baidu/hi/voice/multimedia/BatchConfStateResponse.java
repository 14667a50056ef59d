/*
 * Result of a batch conference-state query: the conference records, a loaded flag and the uid they
 * belong to, with the request sequence number inherited from SeqBase.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.voice.entities.Conference;

import java.util.List;

public class BatchConfStateResponse extends SeqBase {
    private boolean loaded;
    private long uid;
    private List<Conference> records;

    public boolean isLoaded() {
        return loaded;
    }

    public List<Conference> getRecords() {
        return records;
    }

    public void setRecords(List<Conference> records) {
        this.records = records;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
