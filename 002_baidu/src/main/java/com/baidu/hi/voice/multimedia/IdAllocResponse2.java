/*
 * Maps session ids to their id allocation results and lets a caller fetch one by session id.
 */
package com.baidu.hi.voice.multimedia;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voice.entities.IdAllocResult;

import java.util.Map;

public class IdAllocResponse2 extends SeqBase {
    private Map<String, IdAllocResult> idAllocations;

    public IdAllocResult getAllocResult(String sessionId) {
        // A null map returns null without logging; a map that lacks the key logs the session id as
        // a voip error, then returns null.
        if (idAllocations != null) {
            if (idAllocations.get(sessionId) != null) {
                return idAllocations.get(sessionId);
            } else {
                LogUtil.voipError("QueryIdAllocResponse", sessionId);
            }
        }
        return null;
    }

    public void setPhoneEntries(Map<String, IdAllocResult> idAllocations) {
        this.idAllocations = idAllocations;
    }
}
