/*
 * Java handle on a native record of sixteen fields: eleven strings, four ints and one byte array.
 * LoginResult_T reads and writes it through getExt and setExt. Each accessor forwards swigCPtr and
 * the value to a matching sessionJNI function, so no field is cached in Java. Ownership follows
 * swigCMemOwn. A record created with the public constructor is freed on delete() or finalization,
 * but a wrapper returned by LoginResult_T.getExt is made with ownership false and frees nothing.
 */
package com.baidu.hi.hicore;

public class LoginAckExtension_T {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete() calls the native delete. LoginResult_T.getExt passes false
   * here.
   */
  protected LoginAckExtension_T(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null argument yields 0, which LoginResult_T.setExt then passes to the native side as the
   * pointer.
   */
  protected static long getCPtr(LoginAckExtension_T obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the native delete, and the pointer is zeroed afterwards. A repeat
   * call or the finalizer therefore finds swigCPtr at 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_LoginAckExtension_T(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setHint_url(String value) {
    sessionJNI.LoginAckExtension_T_hint_url_set(swigCPtr, this, value);
  }

  public String getHint_url() {
    return sessionJNI.LoginAckExtension_T_hint_url_get(swigCPtr, this);
  }

  public void setHint_fail(String value) {
    sessionJNI.LoginAckExtension_T_hint_fail_set(swigCPtr, this, value);
  }

  public String getHint_fail() {
    return sessionJNI.LoginAckExtension_T_hint_fail_get(swigCPtr, this);
  }

  public void setCache_ip(String value) {
    sessionJNI.LoginAckExtension_T_cache_ip_set(swigCPtr, this, value);
  }

  public String getCache_ip() {
    return sessionJNI.LoginAckExtension_T_cache_ip_get(swigCPtr, this);
  }

  /**
   * No range check happens in Java. Any int, negatives included, goes straight to the native
   * field.
   */
  public void setCache_port(int value) {
    sessionJNI.LoginAckExtension_T_cache_port_set(swigCPtr, this, value);
  }

  public int getCache_port() {
    return sessionJNI.LoginAckExtension_T_cache_port_get(swigCPtr, this);
  }

  public void setAccount(String value) {
    sessionJNI.LoginAckExtension_T_account_set(swigCPtr, this, value);
  }

  public String getAccount() {
    return sessionJNI.LoginAckExtension_T_account_get(swigCPtr, this);
  }

  public void setPtoken(String value) {
    sessionJNI.LoginAckExtension_T_ptoken_set(swigCPtr, this, value);
  }

  public String getPtoken() {
    return sessionJNI.LoginAckExtension_T_ptoken_get(swigCPtr, this);
  }

  public void setStoken(String value) {
    sessionJNI.LoginAckExtension_T_stoken_set(swigCPtr, this, value);
  }

  public String getStoken() {
    return sessionJNI.LoginAckExtension_T_stoken_get(swigCPtr, this);
  }

  /**
   * This int and the two time fields below are plain native ints. This class applies no unit or
   * bound to them.
   */
  public void setKeep_alive(int value) {
    sessionJNI.LoginAckExtension_T_keep_alive_set(swigCPtr, this, value);
  }

  public int getKeep_alive() {
    return sessionJNI.LoginAckExtension_T_keep_alive_get(swigCPtr, this);
  }

  public void setSign_time(int value) {
    sessionJNI.LoginAckExtension_T_sign_time_set(swigCPtr, this, value);
  }

  public int getSign_time() {
    return sessionJNI.LoginAckExtension_T_sign_time_get(swigCPtr, this);
  }

  public void setEcho_time(int value) {
    sessionJNI.LoginAckExtension_T_echo_time_set(swigCPtr, this, value);
  }

  public int getEcho_time() {
    return sessionJNI.LoginAckExtension_T_echo_time_get(swigCPtr, this);
  }

  public void setAcc_token(String value) {
    sessionJNI.LoginAckExtension_T_acc_token_set(swigCPtr, this, value);
  }

  public String getAcc_token() {
    return sessionJNI.LoginAckExtension_T_acc_token_get(swigCPtr, this);
  }

  /**
   * Sessionid and sessionidlength are separate native fields with separate setters. Nothing here
   * updates the length when the byte array changes, or the reverse.
   */
  public void setSessionid(byte[] value) {
    sessionJNI.LoginAckExtension_T_sessionid_set(swigCPtr, this, value);
  }

  public byte[] getSessionid() {
    return sessionJNI.LoginAckExtension_T_sessionid_get(swigCPtr, this);
  }

  /**
   * Changing this value does not touch the bytes stored by setSessionid.
   */
  public void setSessionidlength(int value) {
    sessionJNI.LoginAckExtension_T_sessionidlength_set(swigCPtr, this, value);
  }

  public int getSessionidlength() {
    return sessionJNI.LoginAckExtension_T_sessionidlength_get(swigCPtr, this);
  }

  public void setBduss_login(String value) {
    sessionJNI.LoginAckExtension_T_bduss_login_set(swigCPtr, this, value);
  }

  public String getBduss_login() {
    return sessionJNI.LoginAckExtension_T_bduss_login_get(swigCPtr, this);
  }

  public void setHi_uss(String value) {
    sessionJNI.LoginAckExtension_T_hi_uss_set(swigCPtr, this, value);
  }

  public String getHi_uss() {
    return sessionJNI.LoginAckExtension_T_hi_uss_get(swigCPtr, this);
  }

  public void setLidtype(String value) {
    sessionJNI.LoginAckExtension_T_lidtype_set(swigCPtr, this, value);
  }

  public String getLidtype() {
    return sessionJNI.LoginAckExtension_T_lidtype_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record that this wrapper owns.
   */
  public LoginAckExtension_T() {
    this(sessionJNI.new_LoginAckExtension_T(), true);
  }

}
