/*
 * Holds only the picked member's imid, read and written directly.
 */
package com.baidu.hi.entity;

/**
 * A group member picked in message search.
 */
public class GroupMemberEntity {

    public long imid;
}
