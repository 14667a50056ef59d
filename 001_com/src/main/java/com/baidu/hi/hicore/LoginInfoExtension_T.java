/*
 * Java handle on a native record of seventeen fields: fourteen strings, two ints and one nested
 * risk_params. LoginInfo_T reaches it through getExt and setExt. Every accessor forwards swigCPtr
 * to a matching sessionJNI function, so state lives in native memory, not in Java fields. Nested
 * risk_params values cross by pointer: the setter passes the child's native pointer, and the
 * getter wraps the returned pointer without taking ownership.
 */
package com.baidu.hi.hicore;

public class LoginInfoExtension_T {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wrappers returned by LoginInfo_T.getExt come through here with cMemoryOwn false, so their
   * delete() never frees the native record.
   */
  protected LoginInfoExtension_T(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null. LoginInfo_T.setExt then hands that 0 to the native side.
   */
  protected static long getCPtr(LoginInfoExtension_T obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Runs the native delete at most once per owned record. Clearing the flag and zeroing the
   * pointer make later calls, including the finalizer, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_LoginInfoExtension_T(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setHitoken(String value) {
    sessionJNI.LoginInfoExtension_T_hitoken_set(swigCPtr, this, value);
  }

  public String getHitoken() {
    return sessionJNI.LoginInfoExtension_T_hitoken_get(swigCPtr, this);
  }

  public void setPtoken(String value) {
    sessionJNI.LoginInfoExtension_T_ptoken_set(swigCPtr, this, value);
  }

  public String getPtoken() {
    return sessionJNI.LoginInfoExtension_T_ptoken_get(swigCPtr, this);
  }

  public void setStoken(String value) {
    sessionJNI.LoginInfoExtension_T_stoken_set(swigCPtr, this, value);
  }

  public String getStoken() {
    return sessionJNI.LoginInfoExtension_T_stoken_get(swigCPtr, this);
  }

  public void setType(String value) {
    sessionJNI.LoginInfoExtension_T_type_set(swigCPtr, this, value);
  }

  public String getType() {
    return sessionJNI.LoginInfoExtension_T_type_get(swigCPtr, this);
  }

  public void setUid(String value) {
    sessionJNI.LoginInfoExtension_T_uid_set(swigCPtr, this, value);
  }

  public String getUid() {
    return sessionJNI.LoginInfoExtension_T_uid_get(swigCPtr, this);
  }

  public void setHiuss(String value) {
    sessionJNI.LoginInfoExtension_T_hiuss_set(swigCPtr, this, value);
  }

  public String getHiuss() {
    return sessionJNI.LoginInfoExtension_T_hiuss_get(swigCPtr, this);
  }

  public void setCache_ip(String value) {
    sessionJNI.LoginInfoExtension_T_cache_ip_set(swigCPtr, this, value);
  }

  public String getCache_ip() {
    return sessionJNI.LoginInfoExtension_T_cache_ip_get(swigCPtr, this);
  }

  /**
   * The int goes to the native field unchanged, with no range check in Java.
   */
  public void setCache_port(int value) {
    sessionJNI.LoginInfoExtension_T_cache_port_set(swigCPtr, this, value);
  }

  public int getCache_port() {
    return sessionJNI.LoginInfoExtension_T_cache_port_get(swigCPtr, this);
  }

  public void setVerify_info(String value) {
    sessionJNI.LoginInfoExtension_T_verify_info_set(swigCPtr, this, value);
  }

  public String getVerify_info() {
    return sessionJNI.LoginInfoExtension_T_verify_info_get(swigCPtr, this);
  }

  public void setDevice_id(String value) {
    sessionJNI.LoginInfoExtension_T_device_id_set(swigCPtr, this, value);
  }

  public String getDevice_id() {
    return sessionJNI.LoginInfoExtension_T_device_id_get(swigCPtr, this);
  }

  public void setDevice_id_type(String value) {
    sessionJNI.LoginInfoExtension_T_device_id_type_set(swigCPtr, this, value);
  }

  public String getDevice_id_type() {
    return sessionJNI.LoginInfoExtension_T_device_id_type_get(swigCPtr, this);
  }

  public void setIs_dpass(String value) {
    sessionJNI.LoginInfoExtension_T_is_dpass_set(swigCPtr, this, value);
  }

  public String getIs_dpass() {
    return sessionJNI.LoginInfoExtension_T_is_dpass_get(swigCPtr, this);
  }

  public void setLidtype(String value) {
    sessionJNI.LoginInfoExtension_T_lidtype_set(swigCPtr, this, value);
  }

  public String getLidtype() {
    return sessionJNI.LoginInfoExtension_T_lidtype_get(swigCPtr, this);
  }

  public void setBduss_login(String value) {
    sessionJNI.LoginInfoExtension_T_bduss_login_set(swigCPtr, this, value);
  }

  public String getBduss_login() {
    return sessionJNI.LoginInfoExtension_T_bduss_login_get(swigCPtr, this);
  }

  /**
   * Stored as a native int. Java adds no check or conversion.
   */
  public void setSign_hash(int value) {
    sessionJNI.LoginInfoExtension_T_sign_hash_set(swigCPtr, this, value);
  }

  public int getSign_hash() {
    return sessionJNI.LoginInfoExtension_T_sign_hash_get(swigCPtr, this);
  }

  /**
   * Sends both the child's native pointer and the Java object. A null argument becomes pointer 0
   * through risk_params.getCPtr.
   */
  public void setRiskparms(risk_params value) {
    sessionJNI.LoginInfoExtension_T_riskparms_set(swigCPtr, this, risk_params.getCPtr(value), value);
  }

  /**
   * A 0 pointer yields null. Otherwise a new risk_params wrapper is made on every call with
   * ownership false, so its delete() or finalization never frees the native memory.
   */
  public risk_params getRiskparms() {
    long cPtr = sessionJNI.LoginInfoExtension_T_riskparms_get(swigCPtr, this);
    return (cPtr == 0) ? null : new risk_params(cPtr, false);
  }

  public void setPc_code(String value) {
    sessionJNI.LoginInfoExtension_T_pc_code_set(swigCPtr, this, value);
  }

  public String getPc_code() {
    return sessionJNI.LoginInfoExtension_T_pc_code_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and owns it, so delete() or finalization frees it.
   */
  public LoginInfoExtension_T() {
    this(sessionJNI.new_LoginInfoExtension_T(), true);
  }

}
