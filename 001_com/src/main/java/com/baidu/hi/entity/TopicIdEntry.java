/*
 * Holds message counts for one topic, split into at and non-at tallies. Equality and hashing use
 * the topic id alone, so the counts do not affect either.
 */
package com.baidu.hi.entity;

public class TopicIdEntry {

    public final long topicId;//话题id
    public int normalCount;//当前话题非at条数
    public int specialCount;//当前话题at条数

    public TopicIdEntry(long topicId, int count, boolean isSpecial) {
        this.topicId = topicId;
        //根据是否为at消息，判断at条数与非at条数
        if (isSpecial) {
            specialCount = count;
        } else {
            normalCount = count;
        }
    }

    @Override
    public boolean equals(Object rhs) {
        return this == rhs || !(rhs == null || getClass() != rhs.getClass()) &&
                topicId == ((TopicIdEntry) rhs).topicId;

    }

    @Override
    public int hashCode() {
        int result = 31;
        // The compound += narrows the long sum to int, so an id of 5 gives 36. Equal ids always
        // hash equally, as equals requires.
        result += topicId;
        return result;
    }
}
