/*
 * Java handle on a native login result record, which the three-argument ILoginCallback.notify
 * overload passes along. It holds strings, longs, an int port, a byte array and three nested
 * records: VerifyCode_T, LoginAckExtension_T and KickoutNotify_T. Accessors forward swigCPtr to
 * sessionJNI. Nested getters wrap the returned pointer without ownership and return null for 0.
 */
package com.baidu.hi.hicore;

public class LoginResult_T {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * ILoginCallback.notify relies on getCPtr below, so the pointer held here is what the native
   * callback receives.
   */
  protected LoginResult_T(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null result yields 0. ILoginCallback.notify(state, ackCode, null) therefore sends pointer 0.
   */
  protected static long getCPtr(LoginResult_T obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete and the pointer is zeroed afterwards. A
   * second call or the finalizer then does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_LoginResult_T(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setImid(String value) {
    sessionJNI.LoginResult_T_imid_set(swigCPtr, this, value);
  }

  public String getImid() {
    return sessionJNI.LoginResult_T_imid_get(swigCPtr, this);
  }

  public void setLogid(long value) {
    sessionJNI.LoginResult_T_logid_set(swigCPtr, this, value);
  }

  public long getLogid() {
    return sessionJNI.LoginResult_T_logid_get(swigCPtr, this);
  }

  /**
   * The byte array goes to sessionJNI as given. This class keeps no separate length for it.
   */
  public void setS4seed(byte[] value) {
    sessionJNI.LoginResult_T_s4seed_set(swigCPtr, this, value);
  }

  public byte[] getS4seed() {
    return sessionJNI.LoginResult_T_s4seed_get(swigCPtr, this);
  }

  public void setDomain(String value) {
    sessionJNI.LoginResult_T_domain_set(swigCPtr, this, value);
  }

  public String getDomain() {
    return sessionJNI.LoginResult_T_domain_get(swigCPtr, this);
  }

  public void setPort(int value) {
    sessionJNI.LoginResult_T_port_set(swigCPtr, this, value);
  }

  public int getPort() {
    return sessionJNI.LoginResult_T_port_get(swigCPtr, this);
  }

  /**
   * A null value passes pointer 0 through VerifyCode_T.getCPtr.
   */
  public void setV_code(VerifyCode_T value) {
    sessionJNI.LoginResult_T_v_code_set(swigCPtr, this, VerifyCode_T.getCPtr(value), value);
  }

  /**
   * Returns null for 0. Otherwise it returns a new non-owning wrapper on each call.
   */
  public VerifyCode_T getV_code() {
    long cPtr = sessionJNI.LoginResult_T_v_code_get(swigCPtr, this);
    return (cPtr == 0) ? null : new VerifyCode_T(cPtr, false);
  }

  /**
   * Passes the child's pointer and object. A null becomes 0 through LoginAckExtension_T.getCPtr.
   */
  public void setExt(LoginAckExtension_T value) {
    sessionJNI.LoginResult_T_ext_set(swigCPtr, this, LoginAckExtension_T.getCPtr(value), value);
  }

  /**
   * The returned LoginAckExtension_T has ownership false, so its delete() and finalizer never free
   * the native record.
   */
  public LoginAckExtension_T getExt() {
    long cPtr = sessionJNI.LoginResult_T_ext_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LoginAckExtension_T(cPtr, false);
  }

  public void setKickoutnotify(KickoutNotify_T value) {
    sessionJNI.LoginResult_T_kickoutnotify_set(swigCPtr, this, KickoutNotify_T.getCPtr(value), value);
  }

  /**
   * Same pattern as getExt: null for 0, otherwise a non-owning wrapper created anew on each call.
   */
  public KickoutNotify_T getKickoutnotify() {
    long cPtr = sessionJNI.LoginResult_T_kickoutnotify_get(swigCPtr, this);
    return (cPtr == 0) ? null : new KickoutNotify_T(cPtr, false);
  }

  public void setBaiduer_info(long value) {
    sessionJNI.LoginResult_T_baiduer_info_set(swigCPtr, this, value);
  }

  public long getBaiduer_info() {
    return sessionJNI.LoginResult_T_baiduer_info_get(swigCPtr, this);
  }

  public void setBaiduer(long value) {
    sessionJNI.LoginResult_T_baiduer_set(swigCPtr, this, value);
  }

  public long getBaiduer() {
    return sessionJNI.LoginResult_T_baiduer_get(swigCPtr, this);
  }

  public void setVisible_ip(long value) {
    sessionJNI.LoginResult_T_visible_ip_set(swigCPtr, this, value);
  }

  public long getVisible_ip() {
    return sessionJNI.LoginResult_T_visible_ip_get(swigCPtr, this);
  }

  public void setFirst_use(long value) {
    sessionJNI.LoginResult_T_first_use_set(swigCPtr, this, value);
  }

  public long getFirst_use() {
    return sessionJNI.LoginResult_T_first_use_get(swigCPtr, this);
  }

  public void setRedirect_times(long value) {
    sessionJNI.LoginResult_T_redirect_times_set(swigCPtr, this, value);
  }

  public long getRedirect_times() {
    return sessionJNI.LoginResult_T_redirect_times_get(swigCPtr, this);
  }

  /**
   * This field is separate from the ackCode argument of ILoginCallback.notify. Nothing shown keeps
   * the two equal.
   */
  public void setAck_code(long value) {
    sessionJNI.LoginResult_T_ack_code_set(swigCPtr, this, value);
  }

  public long getAck_code() {
    return sessionJNI.LoginResult_T_ack_code_get(swigCPtr, this);
  }

  public void setServer_time(String value) {
    sessionJNI.LoginResult_T_server_time_set(swigCPtr, this, value);
  }

  public String getServer_time() {
    return sessionJNI.LoginResult_T_server_time_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record that this wrapper owns and frees on delete() or finalization.
   */
  public LoginResult_T() {
    this(sessionJNI.new_LoginResult_T(), true);
  }

}
