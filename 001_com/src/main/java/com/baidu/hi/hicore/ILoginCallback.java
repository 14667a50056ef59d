/*
 * Java wrapper around a native login callback object. The public constructor creates the native
 * object and connects this Java instance to it. Both notify overloads pass the login state as its
 * swigValue and the ack code through sessionJNI, and the longer one also passes a LoginResult_T.
 * Ownership is tracked in the inherited swigCMemOwn flag, which delete, swigDirectorDisconnect and
 * the two ownership methods read or change.
 */
package com.baidu.hi.hicore;

public class ILoginCallback extends IHiCoreCallback {
  private long swigCPtr;

  protected ILoginCallback(long cPtr, boolean cMemoryOwn) {
    super(sessionJNI.ILoginCallback_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ILoginCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * A second call finds swigCPtr at 0 and skips the native delete, but super.delete() still runs
   * on every call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_ILoginCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ILoginCallback() {
    this(sessionJNI.new_ILoginCallback(), true);
    sessionJNI.ILoginCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void notify(LoginState_T state, long ackCode) {
    sessionJNI.ILoginCallback_notify__SWIG_1(swigCPtr, this, state.swigValue(), ackCode);
  }

  public void notify(LoginState_T state, long ackCode, LoginResult_T loginResult) {
    sessionJNI.ILoginCallback_notify__SWIG_0(swigCPtr, this, state.swigValue(), ackCode, LoginResult_T.getCPtr(loginResult), loginResult);
  }

  protected void swigDirectorDisconnect() {
    // Ownership is cleared first, so the delete() below only zeroes the pointer and never frees
    // the native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    sessionJNI.ILoginCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    sessionJNI.ILoginCallback_change_ownership(this, swigCPtr, true);
  }

}
