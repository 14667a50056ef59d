/*
 * Groups six public fields, one each for user, friend, group, topic, team and block data, read and
 * written directly.
 */
package com.baidu.hi.entity;

/**
 * The last sync time of each kind of data; -1 until it has synced once.
 */
public class SyncTimestamp {

    public long userTimestamp = -1;

    public long friendTimestamp = -1;

    public long groupTimestamp = -1;

    public long topicTimestamp = -1;

    public long teamTimestamp = -1;

    public long blockTimestamp = -1;
}
