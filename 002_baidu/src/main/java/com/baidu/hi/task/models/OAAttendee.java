/*
 * A plain data holder for one attendee row, with public fields and no logic.
 */
package com.baidu.hi.task.models;

/**
 * One attendee of an OA task, a row of the oaattendee table. taskId is the task's local db id;
 * type 1 marks the task owner; status 2 marks an attendee who has done the task.
 */
public class OAAttendee {

    public long taskId;

    public long imid;

    public String name;

    public String email;

    public String avatar;

    public int relationship;

    public int type;

    public int status;

}
