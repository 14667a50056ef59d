/*
 * An immutable pair of a string key and an agent id. equals and hashCode both use exactly these
 * two fields, so it works as a hash key; key must be non-null, since both calls dereference it.
 */
package com.baidu.hi.eapp.entity;

public class TaskEntity {
    public final String key;
    public final long agentId;

    public TaskEntity(String key, long agentId) {
        this.key = key;
        this.agentId = agentId;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof TaskEntity) {
            TaskEntity otherEntity = (TaskEntity) other;
            return key.equals(otherEntity.key) && agentId == otherEntity.agentId;
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        // The shift and XOR fold the long's high 32 bits into the low bits, as Long.hashCode does.
        return 31 * key.hashCode() + (int) (agentId ^ (agentId >>> 32));
    }
}
