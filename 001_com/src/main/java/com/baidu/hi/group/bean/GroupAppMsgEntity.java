/*
 * Plain mutable record of one group-app message task, holding a task id, a data payload, container
 * and agent ids, two dependency strings, a status code and extra info. Every field is stored and
 * returned as given, with no parsing or validation.
 */
package com.baidu.hi.group.bean;

public class GroupAppMsgEntity {

    private String taskId;
    private String data;
    /**
     * Held as a String while agentId is a long, so comparing the two needs a conversion.
     */
    private String containerAgentId;
    /**
     * Both dependency fields are opaque strings here, and this class does not parse any list
     * format inside them.
     */
    private String dependencies;
    private String doneDependencies;
    private int status;
    private long agentId;
    private String extraInfo;

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getContainerAgentId() {
        return containerAgentId;
    }

    public String getDependencies() {
        return dependencies;
    }

    public String getDoneDependencies() {
        return doneDependencies;
    }

    public long getAgentId() {
        return agentId;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setContainerAgentId(String containerAgentId) {
        this.containerAgentId = containerAgentId;
    }

    public void setDependencies(String dependencies) {
        this.dependencies = dependencies;
    }

    public void setDoneDependencies(String doneDependencies) {
        this.doneDependencies = doneDependencies;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Prints every field except extraInfo, in one line separated by " | ".
     */
    @Override
    public String toString() {
        return "GroupAppMsgEntity: " + "taskID: "
                + taskId + " | "
                + "data: " + data + " | "
                + "containerAgentId: " + containerAgentId + " | "
                + "dependencies: " + dependencies + " | "
                + "doneDependencies: " + doneDependencies + " | "
                + "status: " + status + " | "
                + "agentID: " + agentId;

    }
}
