/*
 * Wraps a native event-callback object so the native core can reach Java code for packets, errors,
 * DNS results, risk-info requests and the APN query. It keeps its own pointer for these calls and
 * gives the upcast form to IHiCoreCallback. Each event method forwards to sessionJNI with both the
 * pointer and this object.
 */
package com.baidu.hi.hicore;

/**
 * Java side of the native event callback: received packets, errors, DNS results, risk-info
 * requests and the APN query. A subclass made with the public constructor is linked as a director,
 * so the native layer calls its overrides.
 */
public class IEvtCallback extends IHiCoreCallback {
  private long swigCPtr;

  protected IEvtCallback(long cPtr, boolean cMemoryOwn) {
    super(sessionJNI.IEvtCallback_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IEvtCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The owned flag is cleared before the native delete. When super.delete runs next it sees false
   * and only zeroes its own pointer, so the object is freed once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_IEvtCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IEvtCallback() {
    this(sessionJNI.new_IEvtCallback(), true);
    // Linking runs after this(...), so swigCPtr and swigCMemOwn are already set when the native
    // side is connected to this object.
    sessionJNI.IEvtCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void notify(byte[] buf, int len, long logid) {
    sessionJNI.IEvtCallback_notify(swigCPtr, this, buf, len, logid);
  }

  public void onError(long code, int type, byte[] buf, int len) {
    sessionJNI.IEvtCallback_onError(swigCPtr, this, code, type, buf, len);
  }

  public void onDnsLookup(byte[] buf, int len, int type) {
    sessionJNI.IEvtCallback_onDnsLookup(swigCPtr, this, buf, len, type);
  }

  public void onRiskInfoRequired(risk_params params) {
    sessionJNI.IEvtCallback_onRiskInfoRequired(swigCPtr, this, risk_params.getCPtr(params), params);
  }

  public String onApnInfo() {
    return sessionJNI.IEvtCallback_onApnInfo(swigCPtr, this);
  }

  /**
   * Clearing ownership first makes delete only zero the Java pointers; the native object is not
   * freed from here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    sessionJNI.IEvtCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    sessionJNI.IEvtCallback_change_ownership(this, swigCPtr, true);
  }
}
