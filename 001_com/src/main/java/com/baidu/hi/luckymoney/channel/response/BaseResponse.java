/*
 * Holds the status code and message shared by every lucky-money response, and offers lenient JSON
 * readers for subclasses to use while parsing. Each reader checks that the key exists, then reads
 * it. On a missing key or a type mismatch it returns a neutral default of null, 0 or false instead
 * of throwing, logging only the mismatch under the subclass's response name. Subclasses overwrite
 * code and errorMsg when a status block is present; otherwise both keep the unknown-server-error
 * defaults.
 */
package com.baidu.hi.luckymoney.channel.response;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse implements Response {

    /**
     * Package-private, so subclasses in this package assign it directly while parsing. It stays at
     * the unknown error when no status is parsed.
     */
    LM_CHANNEL_CODE code = LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR;
    String errorMsg = LM_CHANNEL_CODE.SERVER_UNKNOWN_ERROR.getName();

    BaseResponse() {
    }

    @Override
    public LM_CHANNEL_CODE getCode() {
        return code;
    }

    /**
     * Returns null both for a missing key and for a failed read, so callers cannot tell the two
     * apart.
     */
    public String getString(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getString error", jsonEx);
        }
        return null;
    }

    /**
     * Returns 0 when the key is absent or the value cannot be read as a long, so 0 also stands for
     * "no value"; getInt behaves the same way.
     */
    public long getLong(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getLong(key);
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getLong error", jsonEx);
        }
        return 0;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getInt(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getInt error", jsonEx);
        }
        return 0;
    }

    JSONArray getJSONArray(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getJSONArray(key);
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getJSONArray error", jsonEx);
        }
        return null;
    }

    /**
     * false doubles as the result for a missing or non-boolean value.
     */
    public boolean getBoolean(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getBoolean error", jsonEx);
        }
        return false;
    }

    /**
     * Returns null if the key is missing or if any element fails getInt, and the catch resets
     * retValue so a partly filled array is never returned. Example: [1, "x"] gives null, while []
     * gives an empty array.
     */
    public int[] getIntArray(JSONObject json, String key) {
        int[] retValue = null;
        try {
            if (json.has(key)) {
                JSONArray jsonArray = json.getJSONArray(key);
                retValue = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i ++) {
                    retValue[i] = jsonArray.getInt(i);
                }
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getIntArray error", jsonEx);
            retValue = null;
        }
        return retValue;
    }

    JSONObject getJSONObject(JSONObject json, String key) {
        try {
            if (json.has(key)) {
                return json.getJSONObject(key);
            }
        } catch (JSONException jsonEx) {
            LogUtil.lme(getResponseName(), "getJSONObject error", jsonEx);
        }
        return null;
    }

    /**
     * Lets callers replace the code after construction; errorMsg is not changed with it.
     */
    public void setCode(LM_CHANNEL_CODE code) {
        this.code = code;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LuckyMoneyHttpBaseResponse{");
        builder.append("code=").append(code);
        builder.append(", errorMsg='").append(errorMsg).append('\'');
        builder.append('}');
        return builder.toString();
    }
}
