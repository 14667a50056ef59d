/*
 * Event that carries one merged-message entity: the constructor sets it once into a final field,
 * and the getter reads it back without changing it.
 */
package com.baidu.hi.message.mergedmessage.otto;

import com.baidu.hi.BaseEvent;
import com.baidu.hi.message.mergedmessage.entity.MergedMessageEntity;

public class MergedMsgDetailOtto extends BaseEvent {
    private final MergedMessageEntity mergedMessageEntity;

    public MergedMsgDetailOtto(MergedMessageEntity mergedMessageEntity) {
        this.mergedMessageEntity = mergedMessageEntity;
    }

    public MergedMessageEntity getMergedMessageEntity() {
        return mergedMessageEntity;
    }
}
