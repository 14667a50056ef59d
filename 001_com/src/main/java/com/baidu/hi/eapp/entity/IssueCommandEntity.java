/*
 * Holds one command sent down the service channel: its command type, trace id, platform number, a
 * separate type string and a content payload. The payload is typed as IssueContentEntity, whose
 * package-private constructor keeps subclasses in this package; ParamsEntity is one such payload.
 * Every field is set and read through plain accessors. toString prints each field, showing the
 * payload through its own toString.
 */
package com.baidu.hi.eapp.entity;

/**
 *服务通道下发数据
 *
 */
public class IssueCommandEntity {

    /** 下发类型**/
    private ISSUE_COMMAND_TYPE commandType;

    /** traceId**/
    private String traceId;

    /** plat**/
    private int platform;

    /** contents**/
    private IssueContentEntity contentEntity;
    
    /**
     * A free-form string kept alongside the commandType enum; neither is derived from the other.
     */
    private String type;

    /**
     * @param commandType the commandType to set
     */
    public void setCommandType(ISSUE_COMMAND_TYPE commandType) {
        this.commandType = commandType;
    }

    /**
     * @param contentEntity the contentEntity to set
     */
    public void setContentEntity(IssueContentEntity contentEntity) {
        this.contentEntity = contentEntity;
    }
    
    public void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * @param traceId the traceId to set
     */
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Labels the platform field as "plat" in the output.
     */
    @Override
    public String toString() {
        return "IssueCommandEntity [commandType=" + commandType + ", traceId=" + traceId + ", plat=" + platform + ", contentEntity=" + contentEntity
                + ", type=" + type + "]";
    }

    public int getPlatform() {
        return platform;
    }

    public ISSUE_COMMAND_TYPE getCommandType() {
        return commandType;
    }

    /**
     * trace id.
     */
    public String getTraceId() {
        return traceId;
    }
    
    public IssueContentEntity getContentEntity() {
        return contentEntity;
    }

}
