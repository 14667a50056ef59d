/*
 * Wraps the concrete native session, which is also reachable through its IHiCoreSession base. The
 * constructor gives the base the upcast address and keeps the raw one for this class's own calls.
 * Every method hands swigCPtr and the wrapper to its native entry point, and converts enums with
 * swigValue(). Overloads that take a logid and those that do not call distinct native functions.
 */
package com.baidu.hi.hicore;

/**
 * The concrete native session that HiCoreEnv.createSession returns; every call goes to the
 * session's own native entry points.
 */
public class HiCoreSession extends IHiCoreSession {
  private long swigCPtr;

  protected HiCoreSession(long cPtr, boolean cMemoryOwn) {
    // The base receives the upcast address while this class keeps cPtr, and both share the
    // inherited swigCMemOwn flag.
    super(sessionJNI.HiCoreSession_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(HiCoreSession obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The shared flag is set false after the native object is freed here, so the base sees it false
   * when super.delete runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_HiCoreSession(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * A session created here owns its native object, unlike those returned by
   * HiCoreEnv.createSession.
   */
  public HiCoreSession() {
    this(sessionJNI.new_HiCoreSession(), true);
  }

  public void set_notify_callback(IEvtCallback callback) {
    sessionJNI.HiCoreSession_set_notify_callback(swigCPtr, this, IEvtCallback.getCPtr(callback), callback);
  }

  public boolean initSession() {
    return sessionJNI.HiCoreSession_initSession(swigCPtr, this);
  }

  public boolean deinitSession() {
    return sessionJNI.HiCoreSession_deinitSession(swigCPtr, this);
  }

  public boolean login(LoginInfo_T info, ILoginCallback callback) {
    // The login info and the callback are each passed as an address plus the Java object, and a
    // null one becomes address 0.
    return sessionJNI.HiCoreSession_login(swigCPtr, this, LoginInfo_T.getCPtr(info), info, ILoginCallback.getCPtr(callback), callback);
  }

  public boolean login2X(byte[] buf, int len) {
    // The caller supplies the length separately, so it is not taken from buf.length.
    return sessionJNI.HiCoreSession_login2X(swigCPtr, this, buf, len);
  }

  public boolean loginToPublicAccount(byte[] token, int len, long logid) {
    return sessionJNI.HiCoreSession_loginToPublicAccount__SWIG_0(swigCPtr, this, token, len, logid);
  }

  public boolean loginToPublicAccount(byte[] token, int len) {
    return sessionJNI.HiCoreSession_loginToPublicAccount__SWIG_1(swigCPtr, this, token, len);
  }

  public boolean logout() {
    return sessionJNI.HiCoreSession_logout(swigCPtr, this);
  }

  public boolean cancelLogin() {
    return sessionJNI.HiCoreSession_cancelLogin(swigCPtr, this);
  }

  public boolean goOffline() {
    return sessionJNI.HiCoreSession_goOffline(swigCPtr, this);
  }

  public boolean postMessage(DirectMessage_T msg, long logid) {
    // The message is passed as its address plus the object, and a null message becomes address 0.
    return sessionJNI.HiCoreSession_postMessage__SWIG_0(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg, logid);
  }

  public boolean postMessage(DirectMessage_T msg) {
    return sessionJNI.HiCoreSession_postMessage__SWIG_1(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg);
  }

  public boolean postMessageWithType(DirectMessage_T msg, MessageDestinationType type, long logid) {
    // The destination type is passed to the native call as its swigValue().
    return sessionJNI.HiCoreSession_postMessageWithType__SWIG_0(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg, type.swigValue(), logid);
  }

  public boolean postMessageWithType(DirectMessage_T msg, MessageDestinationType type) {
    return sessionJNI.HiCoreSession_postMessageWithType__SWIG_1(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg, type.swigValue());
  }

  public boolean postBatchMessage(byte[] buf, int len, long logid) {
    return sessionJNI.HiCoreSession_postBatchMessage__SWIG_0(swigCPtr, this, buf, len, logid);
  }

  public boolean postBatchMessage(byte[] buf, int len) {
    return sessionJNI.HiCoreSession_postBatchMessage__SWIG_1(swigCPtr, this, buf, len);
  }

  public void sendKeepAlive() {
    sessionJNI.HiCoreSession_sendKeepAlive(swigCPtr, this);
  }

  public long seq() {
    return sessionJNI.HiCoreSession_seq(swigCPtr, this);
  }

  public long next_logid() {
    return sessionJNI.HiCoreSession_next_logid(swigCPtr, this);
  }

  public long relocate_ip(String ip) {
    return sessionJNI.HiCoreSession_relocate_ip(swigCPtr, this, ip);
  }

  public void dnsLookup(String host, int port, int type) {
    sessionJNI.HiCoreSession_dnsLookup(swigCPtr, this, host, port, type);
  }

  public void forcesendfail() {
    sessionJNI.HiCoreSession_forcesendfail(swigCPtr, this);
  }

  public int encryptData(byte[] src, int len, MessageDestinationType type, byte[] out, int key) {
    // The result is written into the caller-supplied out array, and the native int is returned as
    // is.
    return sessionJNI.HiCoreSession_encryptData(swigCPtr, this, src, len, type.swigValue(), out, key);
  }

  public int decryptData(byte[] src, int len, MessageDestinationType type, byte[] out, int key) {
    return sessionJNI.HiCoreSession_decryptData(swigCPtr, this, src, len, type.swigValue(), out, key);
  }

  public void networkChanged(NetworkChange_T change) {
    // The network change is sent to the native side as its swigValue().
    sessionJNI.HiCoreSession_networkChanged(swigCPtr, this, change.swigValue());
  }

  public String get_ips_stat() {
    return sessionJNI.HiCoreSession_get_ips_stat(swigCPtr, this);
  }

  public String get_connection_stat() {
    return sessionJNI.HiCoreSession_get_connection_stat(swigCPtr, this);
  }

  public String get_LastSuccessConnectInfo() {
    return sessionJNI.HiCoreSession_get_LastSuccessConnectInfo(swigCPtr, this);
  }

  public void setIpV6Enable(boolean enable) {
    sessionJNI.HiCoreSession_setIpV6Enable(swigCPtr, this, enable);
  }

  public void dumpSelf() {
    sessionJNI.HiCoreSession_dumpSelf(swigCPtr, this);
  }

  public void set_state_callback(ILoginCallback callback) {
    // The state callback uses the same ILoginCallback type that login takes.
    sessionJNI.HiCoreSession_set_state_callback(swigCPtr, this, ILoginCallback.getCPtr(callback), callback);
  }
}
