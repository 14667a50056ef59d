/*
 * Tracks one file transfer task under a composite key made of agentId, a dash and the file MD5.
 * The agent id and the MD5 are not stored separately but are parsed back from that key on demand.
 * The mutable fields hold transfer state (task id, fid, directory, local path, status, progress),
 * and toJson serialises the subset that gets reported. copy and clone both make a field-by-field
 * Object.clone copy that keeps the same key.
 */
package com.baidu.hi.entity;

import android.text.TextUtils;

import com.baidu.hi.utils.StringUtils2;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTask implements Serializable, Cloneable {
    // 格式为 "agentId-fmd5"
    private final String taskKey;
    private long taskId;
    private String fid = "";
    private String dir = "";
    private String filePath;
    private int status;
    private int progress;

    public FileTask(long agentId, String fmd5){
        // For example, agentId 42 gives "42-" followed by the MD5; getAgentId and getFmd5 both
        // depend on this exact shape.
        this.taskKey = agentId + "-" + fmd5;
    }

    public FileTask(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getTaskKey() {
        return taskKey;
    }


    private long getTaskId() {
        return taskId;
    }

    private String getFmd5() {
        if (!TextUtils.isEmpty(taskKey)) {
            String[] parts = taskKey.split("-");
            // The key must split into exactly two parts, and the second must pass
            // StringUtils2.isMd5; any other key shape gives null.
            if (parts.length == 2 && StringUtils2.isMd5(parts[1])) {
                return parts[1];
            }
        }
        return null;
    }

    public String getDir() {
        return dir;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("lid", getTaskKey());
        // A null fid is written as an empty string, so the "fid" key is always filled.
        jobj.put("fid", getFid() == null ? "" : getFid());
        jobj.put("taskid", getTaskId());
        // The MD5 is reported only when status is 2; for any other status the field is an empty
        // string.
        jobj.put("fmd5", getStatus() == 2 ? getFmd5() : "");
        jobj.put("status", getStatus());
        jobj.put("progress", getProgress());
        return jobj;
    }

    public FileTask copy() {
        try {
            // Object.clone makes a shallow copy, so the copy shares the same String references,
            // including the final taskKey.
            Object ret = super.clone();
            return ret != null ? ((FileTask) ret) : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }


    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so a clone failure returns null instead of throwing.
        return copy();
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public long getAgentId(){
        if (!TextUtils.isEmpty(taskKey)) {
            String[] parts = taskKey.split("-");
            // Returns -1 unless the key splits into exactly two parts and the first is numeric;
            // "42-" plus an MD5 gives 42.
            if (parts.length == 2 && StringUtils2.isNumeric(parts[0])) {
                return Long.parseLong(parts[0]);
            }
        }
        return -1L;
    }

    public String getFid() {
        return fid;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
