/*
 * Java handle on a native login data record: account, password and several other strings, one
 * boolean, a nested VerifyCode_T and a nested LoginInfoExtension_T. Scalar accessors forward
 * swigCPtr and the value to sessionJNI. Nested records are exchanged by pointer: setters pass the
 * child's getCPtr result, and getters wrap the returned pointer without ownership.
 */
package com.baidu.hi.hicore;

public class LoginInfo_T {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether delete() frees the native record. The public constructor passes
   * true.
   */
  protected LoginInfo_T(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LoginInfo_T obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the native delete and the pointer is zeroed after it, so repeat
   * calls and the finalizer skip the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_LoginInfo_T(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAccount(String value) {
    sessionJNI.LoginInfo_T_account_set(swigCPtr, this, value);
  }

  public String getAccount() {
    return sessionJNI.LoginInfo_T_account_get(swigCPtr, this);
  }

  public void setPassword(String value) {
    sessionJNI.LoginInfo_T_password_set(swigCPtr, this, value);
  }

  public String getPassword() {
    return sessionJNI.LoginInfo_T_password_get(swigCPtr, this);
  }

  /**
   * Passes both the child's pointer and the Java object. A null value becomes pointer 0 through
   * VerifyCode_T.getCPtr.
   */
  public void setV_code(VerifyCode_T value) {
    sessionJNI.LoginInfo_T_v_code_set(swigCPtr, this, VerifyCode_T.getCPtr(value), value);
  }

  /**
   * Returns null for a 0 pointer. Otherwise it builds a non-owning VerifyCode_T, so freeing that
   * wrapper leaves the native data alone.
   */
  public VerifyCode_T getV_code() {
    long cPtr = sessionJNI.LoginInfo_T_v_code_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VerifyCode_T(cPtr, false);
  }

  public void setNewUserName(String value) {
    sessionJNI.LoginInfo_T_newUserName_set(swigCPtr, this, value);
  }

  public String getNewUserName() {
    return sessionJNI.LoginInfo_T_newUserName_get(swigCPtr, this);
  }

  /**
   * The Java boolean goes through sessionJNI as is, with no conversion here.
   */
  public void setAuto_login(boolean value) {
    sessionJNI.LoginInfo_T_auto_login_set(swigCPtr, this, value);
  }

  public boolean getAuto_login() {
    return sessionJNI.LoginInfo_T_auto_login_get(swigCPtr, this);
  }

  public void setDevice(String value) {
    sessionJNI.LoginInfo_T_device_set(swigCPtr, this, value);
  }

  public String getDevice() {
    return sessionJNI.LoginInfo_T_device_get(swigCPtr, this);
  }

  public void setAppid(String value) {
    sessionJNI.LoginInfo_T_appid_set(swigCPtr, this, value);
  }

  public String getAppid() {
    return sessionJNI.LoginInfo_T_appid_get(swigCPtr, this);
  }

  /**
   * Setting null passes pointer 0 through LoginInfoExtension_T.getCPtr.
   */
  public void setExt(LoginInfoExtension_T value) {
    sessionJNI.LoginInfo_T_ext_set(swigCPtr, this, LoginInfoExtension_T.getCPtr(value), value);
  }

  /**
   * Each call builds a fresh wrapper with ownership false. Deleting it only zeroes that wrapper's
   * own pointer.
   */
  public LoginInfoExtension_T getExt() {
    long cPtr = sessionJNI.LoginInfo_T_ext_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LoginInfoExtension_T(cPtr, false);
  }

  public void setBackup_ip(String value) {
    sessionJNI.LoginInfo_T_backup_ip_set(swigCPtr, this, value);
  }

  public String getBackup_ip() {
    return sessionJNI.LoginInfo_T_backup_ip_get(swigCPtr, this);
  }

  public void setBind_device_id(String value) {
    sessionJNI.LoginInfo_T_bind_device_id_set(swigCPtr, this, value);
  }

  public String getBind_device_id() {
    return sessionJNI.LoginInfo_T_bind_device_id_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record owned by this wrapper.
   */
  public LoginInfo_T() {
    this(sessionJNI.new_LoginInfo_T(), true);
  }

}
