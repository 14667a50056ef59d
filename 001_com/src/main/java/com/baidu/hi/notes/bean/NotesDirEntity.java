/*
 * Holds one note directory: its id, type, name, note count, create and update times, delete and
 * sync flags and a rank, all set and read through unchecked accessors. NotesDirDao maps every
 * field except rank to and from a row of its noteDir table.
 */
package com.baidu.hi.notes.bean;

import com.baidu.hi.BaseEntity;

/**
 * 记录笔记目录实体类
 */

public class NotesDirEntity extends BaseEntity {

    /**
     * 目录id
     */
    private long dirId;

    /**
     * 目录类型
     */
    private int dirType;

    /**
     * 目录名
     */
    private String dirName;

    /**
     * 目录下笔记数量
     */
    private int num;

    /**
     * 目录创建时间
     */
    private long createTime;

    /**
     * 目录更新时间
     */
    private long updateTime;

    /**
     * 是否删除
     */
    private boolean isDelete;

    /**
     * 是否已同步过
     */
    private boolean isSync;

    /**
     * 排序值
     */
    private int rank;

    public long getCreateTime() {
        return createTime;
    }

    public long getDirId() {
        return dirId;
    }

    public String getDirName() {
        return dirName;
    }

    public int getDirType() {
        return dirType;
    }

    public int getNum() {
        return num;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * NotesDirDao stores the delete and sync flags in the deleted and synced columns and reads
     * each back as true only when the column holds 1.
     */
    public boolean isDelete() {
        return isDelete;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public void setDelete(final boolean delete) {
        isDelete = delete;
    }

    public void setDirId(final long dirId) {
        this.dirId = dirId;
    }

    public void setDirName(final String dirName) {
        this.dirName = dirName;
    }

    public void setDirType(final int dirType) {
        this.dirType = dirType;
    }

    public void setNum(final int num) {
        this.num = num;
    }

    /**
     * rank is not among NotesDirDao's columns, so a directory loaded from that table always has
     * rank 0.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(final int rank) {
        this.rank = rank;
    }

    public void setSync(final boolean sync) {
        isSync = sync;
    }

    public void setUpdateTime(final long updateTime) {
        this.updateTime = updateTime;
    }
}
