/*
 * Turns voice-recognition JSON into typed command objects. create looks up dataString in
 * Constant.VoiceControl.COMMAND_TYPES to get a numeric code, then copies named fields from result
 * into the matching BaseCommand subclass for codes 1 to 6; an empty or unregistered key, or any
 * other code, gives null. parseMeetingCommand works on its own: it parses a raw JSON string into a
 * MeetingCommand, which is not a BaseCommand and so never comes out of create. Both methods are
 * static and share nothing but the log tag.
 */
package com.baidu.hi.voicecontrol.factory;

import android.text.TextUtils;

import com.baidu.hi.common.Constant;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.voicecontrol.model.AlarmCommand;
import com.baidu.hi.voicecontrol.model.BaseCommand;
import com.baidu.hi.voicecontrol.model.CustomInstructionCommand;
import com.baidu.hi.voicecontrol.model.InstructionCommand;
import com.baidu.hi.voicecontrol.model.MessageObject;
import com.baidu.hi.voicecontrol.model.SearchObject;
import com.baidu.hi.voicecontrol.model.TelephoneObject;
import com.baidu.hi.voicecontrol.model.MeetingCommand;
import com.baidu.hi.voicecontrol.result.TimeRange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令工厂
 */
public class CommandFactory {

    /**
     * Log tag shared by create and parseMeetingCommand.
     */
    private final static String TAG = "CommandFactory";

    /**
     * 根据不同的指令创建command
     */
    public static BaseCommand create(JSONObject result, String dataString) {

        // result carries the recognised fields and dataString selects the command kind; the type
        // check below runs before result is read.
        JSONObject jsonObject = result;

        LogUtil.i(TAG, "create()->" + dataString);
        // 判断是不是指令
        if (TextUtils.isEmpty(dataString) || !Constant.VoiceControl.COMMAND_TYPES.containsKey(dataString)) {
            // An empty or unregistered key returns null, so callers must null-check the result.
            return null;
        }

        // The key maps to a numeric code; a code with no case below, such as 7, falls to default
        // and ends at the final return null.
        switch (Constant.VoiceControl.COMMAND_TYPES.get(dataString)) {
            /**
             * 打电话
             */
            case 1:
                TelephoneObject telephone = new TelephoneObject();
                // optString returns "" for a missing key, so each absent string field becomes an
                // empty string rather than null.
                telephone.setName(jsonObject.optString("name"));
                telephone.setNumber(jsonObject.optString("number"));
                telephone.setType(jsonObject.optString("type"));
                telephone.setHead(jsonObject.optString("head"));
                telephone.setTail(jsonObject.optString("tail"));
                telephone.setLocation(jsonObject.optString("location"));
                telephone.setOperator(jsonObject.optString("operator"));
                telephone.setCallType(jsonObject.optString("call_type"));
                return telephone;

            /**
             * 短信
             */
            case 2:
                MessageObject message = new MessageObject();
                message.setHead(jsonObject.optString("head"));
                // "name" is read as an array and only its first element is kept, so ["A","B"]
                // gives "A"; an empty array, a plain-string "name" or a missing key all give "".
                JSONArray nameObject = jsonObject.optJSONArray("name");
                if (nameObject == null) {
                    message.setName("");
                } else {
                    message.setName(nameObject.optString(0));
                }
                message.setPhoneType(jsonObject.optString("phone_type"));
                message.setSmsType(jsonObject.optString("sms_type"));
                message.setNumber(jsonObject.optString("number"));
                message.setTail(jsonObject.optString("tail"));
                message.setLocation(jsonObject.optString("location"));
                message.setOperator(jsonObject.optString("operator"));
                message.setMsgbody(jsonObject.optString("msgbody"));
                // wishes is always null for commands built here.
                message.setWishes(null);
                return message;
            /**
             * 设置闹钟
             */
            case 3:
                AlarmCommand alarm = new AlarmCommand();
                alarm.setType(jsonObject.optString("type"));
                alarm.setTime(jsonObject.optString("time"));
                // With no "range" key the alarm's range is left unset; "begin" and "end" are each
                // optional, and a missing one leaves its date and time unset in TimeRange.
                JSONObject rangeObject = (JSONObject) jsonObject.opt("range");
                if (rangeObject != null) {
                    JSONObject beginObject = (JSONObject) rangeObject.opt("begin");
                    JSONObject endObject = (JSONObject) rangeObject.opt("end");
                    TimeRange range = new TimeRange();
                    if (beginObject != null) {
                        range.setBeginDate(beginObject.optString("date"));
                        range.setBeginTime(beginObject.optString("time"));
                    }
                    if (endObject != null) {
                        range.setEndDate(endObject.optString("date"));
                        range.setEndTime(endObject.optString("time"));
                    }
                    alarm.setRange(range);
                }
                // The JSON key "date" is stored through setData.
                alarm.setData(jsonObject.optString("date"));
                // optInt gives 0 when "interval" is absent or not numeric.
                alarm.setInterval(jsonObject.optInt("interval"));
                alarm.setEvent(jsonObject.optString("event"));
                return alarm;
            /**
             * 搜索
             */
            case 4:
                SearchObject search = new SearchObject();
                search.setChannel(jsonObject.optString("channel"));
                search.setContent(jsonObject.optString("content"));
                search.setSource(jsonObject.optString("source"));
                return search;
            /**
             * 自定义指令
             */
            case 5:
                CustomInstructionCommand customInstruction = new CustomInstructionCommand();
                customInstruction.setAnswer(jsonObject.optString("answer"));
                // id defaults to 0 when "id" is absent.
                customInstruction.setId(jsonObject.optInt("id"));
                customInstruction.setInstance(jsonObject.optString("instance"));
                customInstruction.setKey(jsonObject.optString("key"));
                return customInstruction;
            /**
             * 指令
             */
            case 6:
                InstructionCommand instructionCommand = new InstructionCommand();
                // "_option" and "option" are two separate keys, going to optionContent and option.
                instructionCommand.setOptionContent(jsonObject.optString("_option"));
                instructionCommand.setOption(jsonObject.optString("option"));
                return instructionCommand;
            default:
                break;
        }

        // Reached only through the default branch.
        return null;
    }


    /**
     * Returns null only when res cannot be parsed; otherwise it fills the command as deep as the
     * JSON goes: top-level error fields first, then "content", then "content.result".
     */
    public static MeetingCommand parseMeetingCommand(String res) {
        LogUtil.i(TAG, res);
        JSONObject object = null;
        try {
            object = new JSONObject(res);
        } catch (JSONException e) {
            // A parse error is only printed; object stays null, which leads to the null return
            // below.
            e.printStackTrace();
        }

        MeetingCommand meetingCommand = new MeetingCommand();

        if (object != null) {
            // error_code becomes 0 and error_msg "" when the keys are absent.
            meetingCommand.setErrorCode(object.optInt("error_code"));
            meetingCommand.setErrorMsg(object.optString("error_msg"));
            // A missing "content" or "result" object returns the command with the fields read so
            // far.
            JSONObject content = object.optJSONObject("content");
            if (content == null) {
                return meetingCommand;
            }
            meetingCommand.setParam(content.optString("param"));
            meetingCommand.setResultType(content.optString("result_type"));
            JSONObject result = content.optJSONObject("result");
            if (result == null) {
                return meetingCommand;
            }
            meetingCommand.setDesc(result.optString("desc"));
            meetingCommand.setTtsText(result.optString("tts_text"));
            meetingCommand.setUrl(result.optString("url"));
            meetingCommand.setTitle(result.optString("title"));
            meetingCommand.setSubtitle(result.optString("subtitle"));
            meetingCommand.setImg(result.optString("img"));
            meetingCommand.setJumpUrl(result.optString("jump_url"));
        } else {
            // Only invalid JSON takes this branch.
            return null;
        }

        return meetingCommand;

    }

}
