/*
 * Turns the recognizer's raw JSON reply into an OriginResult tree. The reply nests JSON inside
 * strings: its content field is JSON text whose json_res field is again JSON text, so each level
 * is parsed a second time with new JSONObject. parseResponse drives the work, handing the item
 * array to parseStrings, the parsed_text string to splitWords and the results array to
 * parseIntents. parseIntents passes each object node, with its domain, through parseObject to
 * CommandFactory. extractJsonRes returns the json_res text unparsed, and all methods are static
 * with no shared state.
 */
package com.baidu.hi.voicecontrol.parse;

import android.text.TextUtils;

import com.baidu.hi.voicecontrol.factory.CommandFactory;
import com.baidu.hi.voicecontrol.model.BaseCommand;
import com.baidu.hi.voicecontrol.result.Content;
import com.baidu.hi.voicecontrol.result.JsonRes;
import com.baidu.hi.voicecontrol.result.OriginResult;
import com.baidu.hi.voicecontrol.result.Result;
import com.baidu.hi.voicecontrol.result.Results;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * 解析 JSON 中的 results 节点
     */
    private static List<Results> parseIntents(JSONArray results_node){
        // Stays null for an empty array or a parse error, so callers see null rather than an empty
        // list.
        List<Results> parsed = null;
        // A missing "results" key yields a null array from opt, which is treated as empty.
        int count = results_node == null ? 0 : results_node.length();

        if(count > 0){
            try {
                parsed = new ArrayList<Results>(count);
                for(int i = 0 ; i < count ; i++){
                    Results parsedItem;
                    // getJSONObject throws if an element is not an object; the catch below then
                    // discards every item already parsed.
                    JSONObject child = results_node.getJSONObject(i);
                    parsedItem = new Results();
                    // The opt getters fall back to defaults for missing keys: 0 for the ints, an
                    // empty string for the strings and NaN for score.
                    parsedItem.setDemand(child.optInt("demand"));
                    String domain = child.optString("domain");
                    parsedItem.setDomain(domain);
                    parsedItem.setIntent(child.optString("intent"));
                    // The domain is read first because CommandFactory.create chooses the command
                    // type from it.
                    parsedItem.setObject(parseObject(child.optJSONObject("object"), domain));
                    parsedItem.setScore(child.optDouble("score"));
                    parsedItem.setUpdate(child.optInt("update"));
                    parsed.add(parsedItem);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                parsed = null;
            }
        }
        return parsed;
    }

    /**
     * 解析 JSON 中的 item 节点
     */
    private static List<String> parseStrings(JSONArray result_node){
        // Same contract as parseIntents: null for a missing or empty array, and null if getString
        // throws on any element.
        List<String> parsed = null;
        int count = result_node == null ? 0 : result_node.length();

        if(count > 0){
            try{
                parsed = new ArrayList<String>(count);
                for(int i = 0 ; i < count ; i++){
                    parsed.add(result_node.getString(i));
                }
            }catch (JSONException e) {
                e.printStackTrace();
                parsed = null;
            }
        }

        return parsed;
    }

    /**
     * 解析 object 节点
     */
    private static BaseCommand parseObject(JSONObject node, String domain){
        // A result without an object node gets no command, and CommandFactory is not consulted.
        if(node == null)
            return  null;

        return CommandFactory.create(node, domain);
    }

    /**
     * 提取出 json_res 节点的值
     */
    public static String extractJsonRes(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string when content is absent, which the isEmpty check
            // treats like a missing node.
            String content_node = jsonObject.optString("content");
            String json_string_node = null;

            if(!TextUtils.isEmpty(content_node)){
                // content holds JSON as text, so it is parsed again; json_res comes back as its
                // raw string, empty if the key is missing.
                json_string_node = new JSONObject(content_node).optString("json_res");
            }
            return json_string_node;
        } catch (JSONException e) {
            // Malformed JSON at either level ends in the null return below.
            e.printStackTrace();
        }

        return null;
    }

    public static OriginResult parseResponse(String json) {
        OriginResult parsed = null;
        // Only null or empty input returns null; past this check the method returns an
        // OriginResult even when JSON parsing fails part-way.
        if (TextUtils.isEmpty(json)) {
            return parsed;
        }
        parsed = new OriginResult();

        try {
            // A JSONException below leaves parsed with whatever was already set: content is
            // attached before result is read, so a bad result node still returns the parsed
            // content.
            JSONObject jsonObject = new JSONObject(json);

            String content_node = jsonObject.optString("content");
            String result_node = jsonObject.optString("result");

            if (!TextUtils.isEmpty(content_node)) {
                JSONObject jsonObjectContent = new JSONObject(content_node);
                Content content = new Content();

                // opt returns the raw value; a missing item key gives null, which parseStrings
                // maps to a null list.
                List<String> items = parseStrings((JSONArray) jsonObjectContent.opt("item"));
                content.setItems(items);

                String json_string_node = jsonObjectContent.optString("json_res");

                if(!TextUtils.isEmpty(json_string_node)) {
                    // json_res is itself JSON text nested in content, so it needs its own parse.
                    JSONObject jsonObjectJsonRes = new JSONObject(json_string_node);
                    JsonRes jsonRes = new JsonRes();

                    String parsed_text = jsonObjectJsonRes.optString("parsed_text");
                    List<String> words = splitWords(parsed_text);

                    jsonRes.setParsedText(words);
                    jsonRes.setRawText(jsonObjectJsonRes.optString("raw_text"));
                    List<Results> result_list = parseIntents((JSONArray) jsonObjectJsonRes.opt("results"));

                    jsonRes.setResults(result_list);

                    content.setJsonRes(jsonRes);
                }

                parsed.setContent(content);
            }

            // result is also JSON carried as a string and is read whether or not content was
            // present.
            if (!TextUtils.isEmpty(result_node)) {
                JSONObject jsonObjectResult = new JSONObject(result_node);
                Result result = new Result();
                result.setCorpusNo(jsonObjectResult.optLong("corpus_no"));
                result.setErrorNo(jsonObjectResult.optInt("err_no"));
                result.setIdx(jsonObjectResult.optInt("idx"));
                result.setResType(jsonObjectResult.optInt("res_type"));
                result.setSn(jsonObjectResult.optString("sn"));

                parsed.setResult(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parsed;
    }

    private static List<String> splitWords(String parsed_text) {
        List<String> l = null;

        // Empty or missing text gives null, not an empty list.
        if (!TextUtils.isEmpty(parsed_text)) {
            // Splits on each single space, so "open chat now" becomes [open, chat, now], while two
            // adjacent spaces produce an empty word; Arrays.asList then wraps the array in a
            // fixed-size list.
            String[] words = parsed_text.split(" ");
            l = Arrays.asList(words);
        }

        return l;
    }
}
