/*
 * Mutable holder for the state of one voice command: display text, instruction, parsed Results,
 * the raw JSON as a string and as an object, a staff search list with one chosen staff entry, and
 * a count of failed messages. Every field has a plain getter and setter, and msgFailCount also has
 * incrementMsgFailCount; no method checks or derives values. toString writes out all fields.
 */
package com.baidu.hi.voicecontrol.model;

import java.util.List;

import org.json.JSONObject;

import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.voicecontrol.result.Results;

public class VoiceCommand {
    /**
     * Starts at 0; only setCommandState changes it, and this class gives the values no meaning.
     */
    private int commandState = 0;

    private String displayMsg;// 展示命令
    private Results results;
    private String instruction;// 指令
    /**
     * Distinct from results: this list holds staff search items, while results holds the parsed
     * Results.
     */
    private List<StaffSearchItem> result;
    /**
     * jsonRes and jsonObject are set separately; nothing here keeps the string and the object in
     * step.
     */
    private String jsonRes;
    private JSONObject jsonObject;
    private String param;
    private StaffSearchItem staff;
    /**
     * Starts at 0; incrementMsgFailCount adds one per call and setMsgFailCount overwrites it, so
     * three failures followed by setMsgFailCount(0) bring it back to 0.
     */
    private int msgFailCount = 0;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setStaff(StaffSearchItem staff) {
        this.staff = staff;
    }

    public void setResults(Results results) {
        this.results = results;
    }

    public void incrementMsgFailCount() {
        msgFailCount++;
    }

    public Results getResults() {
        return results;
    }

    public String getParam() {
        return param;
    }

    public String getJsonRes() {
        return jsonRes;
    }

    public StaffSearchItem getStaff() {
        return staff;
    }

    public String getInstruction() {
        return instruction;
    }

    public int getCommandState() {
        return commandState;
    }

    public int getMsgFailCount() {
        return msgFailCount;
    }

    public String getDisplayMsg() {
        return displayMsg;
    }

    public List<StaffSearchItem> getResult() {
        return result;
    }

    public void setMsgFailCount(int msgFailCount) {
        this.msgFailCount = msgFailCount;
    }

    public void setCommandState(int commandState) {
        this.commandState = commandState;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setDisplayMsg(String displayMsg) {
        this.displayMsg = displayMsg;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setResult(List<StaffSearchItem> result) {
        this.result = result;
    }

    /**
     * Prints the full jsonRes, jsonObject and result list, so the text can grow as large as the
     * stored payloads.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VoiceCommand [displayMsg=");
        builder.append(displayMsg);
        builder.append(", results=");
        builder.append(results);
        builder.append(", instruction=");
        builder.append(instruction);
        builder.append(", result=");
        builder.append(result);
        builder.append(", commandState=");
        builder.append(commandState);
        builder.append(", msgFailCount=");
        builder.append(msgFailCount);
        builder.append(", jsonRes=");
        builder.append(jsonRes);
        builder.append(", jsonObject=");
        builder.append(jsonObject);
        builder.append(", param=");
        builder.append(param);
        builder.append(", staff=");
        builder.append(staff);
        builder.append("]");
        return builder.toString();
    }
}
