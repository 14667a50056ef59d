/*
 * Forwards every session call to sessionJNI with the native pointer and this object: setup, login
 * and logout, message posting, keep-alives, encryption, DNS, network changes and statistics.
 * Struct and callback arguments go as both their native pointer and the Java object, with getCPtr
 * turning null into 0. Enum arguments go as their int swigValue. Nothing else is kept here, so
 * every boolean, id and string result comes from the native session.
 */
package com.baidu.hi.hicore;

/**
 * Native message-core session as the core exposes it: login and logout, sending messages and
 * keep-alives, encryption, network changes and connection statistics. HiCoreEnv creates the
 * concrete HiCoreSession.
 */
public class IHiCoreSession {
  private long swigCPtr;
  /**
   * delete frees the native session only while this is true; a wrapper built with false just
   * forgets the pointer.
   */
  protected boolean swigCMemOwn;

  protected IHiCoreSession(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IHiCoreSession obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and guarded by the zero check, so a second delete or a later finalize does
   * nothing more. Afterwards every method passes pointer 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_IHiCoreSession(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void set_notify_callback(IEvtCallback callback) {
    sessionJNI.IHiCoreSession_set_notify_callback(swigCPtr, this, IEvtCallback.getCPtr(callback), callback);
  }

  public boolean initSession() {
    return sessionJNI.IHiCoreSession_initSession(swigCPtr, this);
  }

  public boolean deinitSession() {
    return sessionJNI.IHiCoreSession_deinitSession(swigCPtr, this);
  }

  /**
   * Both the login info and the callback go as pointer plus object; a null callback becomes
   * pointer 0.
   */
  public boolean login(LoginInfo_T info, ILoginCallback callback) {
    return sessionJNI.IHiCoreSession_login(swigCPtr, this, LoginInfo_T.getCPtr(info), info, ILoginCallback.getCPtr(callback), callback);
  }

  public boolean login2X(byte[] buf, int len) {
    return sessionJNI.IHiCoreSession_login2X(swigCPtr, this, buf, len);
  }

  public boolean loginToPublicAccount(byte[] token, int len, long logid) {
    return sessionJNI.IHiCoreSession_loginToPublicAccount__SWIG_0(swigCPtr, this, token, len, logid);
  }

  /**
   * This overload calls its own native entry without a logid instead of supplying a value from
   * Java. postMessage, postMessageWithType and postBatchMessage pair up the same way.
   */
  public boolean loginToPublicAccount(byte[] token, int len) {
    return sessionJNI.IHiCoreSession_loginToPublicAccount__SWIG_1(swigCPtr, this, token, len);
  }

  public boolean logout() {
    return sessionJNI.IHiCoreSession_logout(swigCPtr, this);
  }

  public boolean cancelLogin() {
    return sessionJNI.IHiCoreSession_cancelLogin(swigCPtr, this);
  }

  public boolean goOffline() {
    return sessionJNI.IHiCoreSession_goOffline(swigCPtr, this);
  }

  public boolean postMessage(DirectMessage_T msg, long logid) {
    return sessionJNI.IHiCoreSession_postMessage__SWIG_0(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg, logid);
  }

  public boolean postMessage(DirectMessage_T msg) {
    return sessionJNI.IHiCoreSession_postMessage__SWIG_1(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg);
  }

  public boolean postMessageWithType(DirectMessage_T msg, MessageDestinationType type, long logid) {
    // type goes as its swigValue, so a null type throws NullPointerException before the native
    // call.
    return sessionJNI.IHiCoreSession_postMessageWithType__SWIG_0(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg, type.swigValue(), logid);
  }

  public boolean postMessageWithType(DirectMessage_T msg, MessageDestinationType type) {
    return sessionJNI.IHiCoreSession_postMessageWithType__SWIG_1(swigCPtr, this, DirectMessage_T.getCPtr(msg), msg, type.swigValue());
  }

  public boolean postBatchMessage(byte[] buf, int len, long logid) {
    return sessionJNI.IHiCoreSession_postBatchMessage__SWIG_0(swigCPtr, this, buf, len, logid);
  }

  public boolean postBatchMessage(byte[] buf, int len) {
    return sessionJNI.IHiCoreSession_postBatchMessage__SWIG_1(swigCPtr, this, buf, len);
  }

  public void sendKeepAlive() {
    sessionJNI.IHiCoreSession_sendKeepAlive(swigCPtr, this);
  }

  /**
   * Read from the native session on each call; nothing is cached here.
   */
  public long seq() {
    return sessionJNI.IHiCoreSession_seq(swigCPtr, this);
  }

  public long next_logid() {
    return sessionJNI.IHiCoreSession_next_logid(swigCPtr, this);
  }

  public long relocate_ip(String ip) {
    return sessionJNI.IHiCoreSession_relocate_ip(swigCPtr, this, ip);
  }

  public void dnsLookup(String host, int port, int type) {
    sessionJNI.IHiCoreSession_dnsLookup(swigCPtr, this, host, port, type);
  }

  public void forcesendfail() {
    sessionJNI.IHiCoreSession_forcesendfail(swigCPtr, this);
  }

  /**
   * The caller supplies both the src and out arrays, plus len and key. type goes as its swigValue,
   * and the int result is whatever the native call returns; decryptData works the same way.
   */
  public int encryptData(byte[] src, int len, MessageDestinationType type, byte[] out, int key) {
    return sessionJNI.IHiCoreSession_encryptData(swigCPtr, this, src, len, type.swigValue(), out, key);
  }

  public int decryptData(byte[] src, int len, MessageDestinationType type, byte[] out, int key) {
    return sessionJNI.IHiCoreSession_decryptData(swigCPtr, this, src, len, type.swigValue(), out, key);
  }

  /**
   * change goes as its swigValue: 0 for NW_CONNECTED, 1 for NW_DISCONNECTED.
   */
  public void networkChanged(NetworkChange_T change) {
    sessionJNI.IHiCoreSession_networkChanged(swigCPtr, this, change.swigValue());
  }

  /**
   * The three stat getters return the native strings unchanged.
   */
  public String get_ips_stat() {
    return sessionJNI.IHiCoreSession_get_ips_stat(swigCPtr, this);
  }

  public String get_connection_stat() {
    return sessionJNI.IHiCoreSession_get_connection_stat(swigCPtr, this);
  }

  public String get_LastSuccessConnectInfo() {
    return sessionJNI.IHiCoreSession_get_LastSuccessConnectInfo(swigCPtr, this);
  }

  public void setIpV6Enable(boolean enable) {
    sessionJNI.IHiCoreSession_setIpV6Enable(swigCPtr, this, enable);
  }

  public void dumpSelf() {
    sessionJNI.IHiCoreSession_dumpSelf(swigCPtr, this);
  }

  /**
   * Takes an ILoginCallback, as login does; null is sent as pointer 0.
   */
  public void set_state_callback(ILoginCallback callback) {
    sessionJNI.IHiCoreSession_set_state_callback(swigCPtr, this, ILoginCallback.getCPtr(callback), callback);
  }
}
