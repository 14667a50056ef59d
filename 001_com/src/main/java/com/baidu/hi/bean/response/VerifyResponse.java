/*
 * Pulls the four verification values out of the reply headers and trims them. The body is not
 * parsed.
 */
package com.baidu.hi.bean.response;

/**
 * security:verify 的返回：服务器要求的验证信息（验证图片、时间、有效期、验证码），后续命令把它们作为
 * v_url、v_time、v_period、v_code 参数带回。
 */
public class VerifyResponse extends BaseResponse {

    public String vUrl;
    public String vTime;
    public String vPeriod;
    public String vCode;

    public VerifyResponse(BaseResponse response) {
        this.superCommand = response.superCommand;
        this.command = response.command;
        this.type = response.type;
        this.version = response.version;
        this.seq = response.seq;
        this.contentLength = response.contentLength;
        this.contentType = response.contentType;
        this.statusCode = response.statusCode;
        this.xml = response.xml;
        vUrl = trim(response.getHeader("v_url"));
        vTime = trim(response.getHeader("v_time"));
        vPeriod = trim(response.getHeader("v_period"));
        vCode = trim(response.getHeader("v_code"));
    }

    /**
     * Trims a value while tolerating null. A missing header stays null instead of throwing, and "
     * abc " becomes "abc".
     */
    private static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * Appends the base class's toString, so the verification values print before the common
     * fields.
     */
    @Override
    public String toString() {
        return "VerifyResponse [vUrl=" + vUrl + ", vTime=" + vTime + ", vPeriod=" + vPeriod + ", vCode=" + vCode
                + "] " + super.toString();
    }
}
