/*
 * Turns a JSON response string into an UpdateResult. It copies error_code and error_msg and hands
 * the content string to listProvider to get the list data.
 */
package com.baidu.hi.bean.parser;

import android.text.TextUtils;

import com.baidu.hi.callback.ListProvider;
import com.baidu.hi.entity.UpdateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回结果类
 *
 */
public class JsonResponseParser {


    /**
     * @param response json字符串
     * @return content部分解析后的数据 以及操作状态和状态信息msg
     */
    public UpdateResult parseResponse(String response,ListProvider listProvider) {
        // Created before the try so that a result is returned even if parsing fails part way.
        UpdateResult result = new UpdateResult();
        try {
            JSONObject respObject = new JSONObject(response);
            result.setStatus(respObject.getInt("error_code"));
            result.setStatusText(respObject.getString("error_msg"));
            String content = respObject.getString("content");
            // A null listProvider or empty content leaves the list data unset.
            if(!TextUtils.isEmpty(content) && listProvider != null) {
                result.setListData(listProvider.queryList(content));
            }

        } catch (JSONException e) {
            // return whatever was parsed before the error
        }
        return result;
    }



}
