/*
 * Parses the JSON reply to a real-name certification query into a status code, an error message
 * and a CertificationResult holding seven string fields copied from the top-level object. The
 * constructor runs parseResponse once, and only for non-empty text, so null or empty input leaves
 * the result null and the code as the base class set it. Callers then test the parsed code through
 * isSuccess or isAuthFailed to decide how to use the certification fields.
 */
package com.baidu.hi.luckymoney.channel.response;

import android.text.TextUtils;

import com.baidu.hi.luckymoney.channel.LM_CHANNEL_CODE;
import com.baidu.hi.luckymoney.channel.model.CertificationResult;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response -- 查询实名认证结果
 */
public class QueryCertificationResponse extends BaseResponse {

    private CertificationResult certificationResult;

    public CertificationResult getCertificationResult() {
        return this.certificationResult;
    }

    /**
     * Treats three separate codes (failed, not existing, error) as one auth-failure verdict; every
     * other code, success included, gives false.
     */
    public boolean isAuthFailed() {
        if (getCode() == LM_CHANNEL_CODE.RESULT_CLIENT_TRUE_NAME_AUTH_FAIL
                || getCode() == LM_CHANNEL_CODE.RESULT_CLIENT_TRUE_NAME_AUTH_NOT_EXIST
                || getCode() == LM_CHANNEL_CODE.RESULT_CLIENT_TRUE_NAME_AUTH_ERROR) {
            return true;
        }
        return false;
    }

    public QueryCertificationResponse(final String response) {
        super();
        if (!TextUtils.isEmpty(response)) {
            parseResponse(response);
        }
    }

    /**
     * Returns a boxed Boolean that is never null here: true only for RESULT_SUCCESS.
     */
    public Boolean isSuccess() {
        if (getCode() == LM_CHANNEL_CODE.RESULT_SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    public void parseResponse(final String response) {
        try {
            // 初始化json对象
            JSONObject jsonObject = new JSONObject(response);

            // status --
            String status = getString(jsonObject, "status");
            // The status object arrives as nested text; when it is absent or empty, code and
            // errorMsg are left as they were rather than reset.
            if (!TextUtils.isEmpty(status)) {
                JSONObject statusJson = new JSONObject(status);
                code = LM_CHANNEL_CODE.parse(getInt(statusJson, "code"));
                errorMsg = getString(statusJson, "msg");
            }

            // Built only after the status block, so a malformed status throws first and the result
            // stays null; optString gives an empty string, not null, for any missing key.
            certificationResult = new CertificationResult();
            certificationResult.setAuth_state(jsonObject.optString("auth_state"));
            certificationResult.setIs_auth(jsonObject.optString("is_auth"));
            certificationResult.setHas_pc_pwd(jsonObject.optString("has_pc_pwd"));
            certificationResult.setHas_mobile_pwd(jsonObject.optString("has_mobile_pwd"));
            certificationResult.setMobile_pwd_time(jsonObject.optString("mobile_pwd_time"));
            certificationResult.setService_type(jsonObject.optString("service_type"));
            certificationResult.setSp_no(jsonObject.optString("sp_no"));

        } catch (JSONException je) {
            // A parse failure is only logged, and fields set before the exception are kept.
            LogUtil.lme(getResponseName(), "createResponse error", je);
        }
    }

    @Override
    public String getResponseName() {
        return "QueryCertificationResponse";
    }

    @Override
    public String toString() {
        return "QueryCertificationResponse{" +
                "result=" + certificationResult +
                "} " + super.toString();
    }
}
