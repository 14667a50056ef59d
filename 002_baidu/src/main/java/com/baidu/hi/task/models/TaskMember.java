/*
 * Plain data holder with public mutable fields for one member of a task.
 */
package com.baidu.hi.task.models;

public class TaskMember {

    public long imid;

    public long taskId;

    public String name;

    public int accessLevel;

    public int status;

    public String groupName;

    public int type;

    public String email;

}
