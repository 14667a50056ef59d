/*
 * Reduces a parsed OriginResult to one VoiceCommand, keeping a single Results entry and the raw
 * text as the display message.
 */
package com.baidu.hi.voicecontrol.parse;

import com.baidu.hi.common.Constant;
import com.baidu.hi.voicecontrol.model.VoiceCommand;
import com.baidu.hi.voicecontrol.result.Content;
import com.baidu.hi.voicecontrol.result.JsonRes;
import com.baidu.hi.voicecontrol.result.OriginResult;
import com.baidu.hi.voicecontrol.result.Results;

import java.util.List;

/**
 * 原始结果转化为具体的 VoiceCommand
 */
public class ResultConverter {
    /**
     * originResult must not be null; a missing content, json_res or results list leaves the
     * command without results.
     */
    public static VoiceCommand convert(OriginResult originResult){
        Content content = originResult.getContent();
        JsonRes jsonRes = null;

        if(content != null) {
            jsonRes = content.getJsonRes();
        }

        String rawText = null;
        List<Results> results = null;
        if(jsonRes != null) {
            rawText = jsonRes.getRawText();
            results = jsonRes.getResults();
        }

        VoiceCommand voiceCommand = new VoiceCommand();
        if(results != null) {
            for (int i = 0; i < results.size(); i++) {
                Results result = results.get(i);

                if (result != null) {
                    // The first result whose domain is a key of Constant.Voice.DOMAINS is kept and
                    // ends the loop; for [A, B, C] with only B known, B wins.
                    if(Constant.Voice.DOMAINS.containsKey(result.getDomain())) {
                        voiceCommand.setResults(result);
                        break;
                    }
                }
                // Otherwise each pass overwrites the previous pick, so with no known domain the
                // last element is kept, even a null one.
                voiceCommand.setResults(result);
            }
        }

        voiceCommand.setDisplayMsg(rawText);

        return voiceCommand;
    }
}
