/*
 * Holds the result of a red packet certification check: one int code and eight string fields. Each
 * field has a plain getter and setter, and none of them checks or converts its value. Flag-like
 * fields such as is_auth and has_pc_pwd therefore stay raw strings, and callers must compare them
 * as text. toString prints every field, which makes the whole result visible in a log line.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.BaseEntity;

/**
 * 红包审核资格结果
 */
public class CertificationResult extends BaseEntity {
    /**
     * Primitive int, so an instance whose code was never set reports 0 rather than null.
     */
    private int code;
    private String msg;
    /**
     * The state, password and time fields below are kept as strings, and null means the setter was
     * never called.
     */
    private String is_auth;
    private String auth_state;
    private String has_pc_pwd;
    private String has_mobile_pwd;
    private String mobile_pwd_time;
    private String service_type;
    private String sp_no;

    public String getAuth_state() {
        return auth_state;
    }

    public int getCode() {
        return code;
    }

    public String getHas_mobile_pwd() {
        return has_mobile_pwd;
    }

    public String getHas_pc_pwd() {
        return has_pc_pwd;
    }

    public String getIs_auth() {
        return is_auth;
    }

    public String getMobile_pwd_time() {
        return mobile_pwd_time;
    }

    public String getMsg() {
        return msg;
    }

    public String getService_type() {
        return service_type;
    }

    public String getSp_no() {
        return sp_no;
    }

    public void setAuth_state(String auth_state) {
        this.auth_state = auth_state;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHas_mobile_pwd(String has_mobile_pwd) {
        this.has_mobile_pwd = has_mobile_pwd;
    }

    public void setHas_pc_pwd(String has_pc_pwd) {
        this.has_pc_pwd = has_pc_pwd;
    }

    public void setIs_auth(String is_auth) {
        this.is_auth = is_auth;
    }

    public void setMobile_pwd_time(String mobile_pwd_time) {
        this.mobile_pwd_time = mobile_pwd_time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setSp_no(String sp_no) {
        this.sp_no = sp_no;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, so a null prints as 'null' and an empty
        // string prints as '', which keeps the two cases apart in logs.
        return "CertificationResult{"
               + "code=" + code + ", msg='" + msg + '\'' + ", is_auth='" + is_auth + '\'' + ", auth_state='" + auth_state
               + '\'' + ", has_pc_pwd='" + has_pc_pwd + '\'' + ", has_mobile_pwd='" + has_mobile_pwd + '\''
               + ", mobile_pwd_time='" + mobile_pwd_time + '\'' + ", service_type='" + service_type + '\''
               + ", sp_no='" + sp_no + '\'' + '}';
    }
}
