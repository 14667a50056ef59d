/*
 * Mutable event holding one long data id for a failed server fetch; the id is 0 until setDataId
 * assigns it.
 */
package com.baidu.hi.notes.otto;

import com.baidu.hi.BaseEvent;

public class GetDataFromServerFailEvent extends BaseEvent {
    private long dataId;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long id) {
        this.dataId = id;
    }
}
