/*
 * Mutable bean filled field by field as a pushed event is parsed. The setters do no checks, and
 * which of the two payload fields is set depends on the event type.
 */
package com.baidu.hi.eapp.entity;

import com.baidu.hi.BaseEntity;

/**
 * An event the server pushes to the corp channel (an "event" element): its type, key and source,
 * the message id it came with (timestamp), and for "issue_command" and "corp_auth" events the
 * command or the authentication it carries.
 */
public class EventEntity extends BaseEntity {
    private String key;
    private String source;
    private String type;
    private long timestamp;
    /**
     * Null until set. Only the event types named in the class comment carry one of the two
     * payloads, so check the type or null before reading them.
     */
    private IssueCommandEntity issueCommand;
    private CorpAuth corpAuth;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public IssueCommandEntity getIssueCommand() {
        return issueCommand;
    }

    public void setIssueCommand(IssueCommandEntity issueCommand) {
        this.issueCommand = issueCommand;
    }

    public CorpAuth getCorpAuth() {
        return corpAuth;
    }

    public void setCorpAuth(CorpAuth corpAuth) {
        this.corpAuth = corpAuth;
    }

    @Override
    public String toString() {
        // Leaves out the command and the authentication, so logging an event never prints their
        // contents.
        return "EventEntity{type=" + type + ", key=" + key + ", source=" + source + ", timestamp=" + timestamp + "}";
    }
}
