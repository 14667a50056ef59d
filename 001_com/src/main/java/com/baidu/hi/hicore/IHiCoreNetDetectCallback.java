/*
 * Wraps a native network-detect callback. A subclass built with the public constructor is linked
 * so each status string reaches its reportNetStatus override. The object keeps its own pointer
 * beside the base's upcast one, and delete clears both, freeing the native object once when owned.
 */
package com.baidu.hi.hicore;

/**
 * Java side of the native network-detect callback; the native layer reports each detection result
 * through reportNetStatus.
 */
public class IHiCoreNetDetectCallback extends IHiCoreCallback {
  private long swigCPtr;

  protected IHiCoreNetDetectCallback(long cPtr, boolean cMemoryOwn) {
    super(sessionJNI.IHiCoreNetDetectCallback_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IHiCoreNetDetectCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_IHiCoreNetDetectCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public IHiCoreNetDetectCallback() {
    this(sessionJNI.new_IHiCoreNetDetectCallback(), true);
    sessionJNI.IHiCoreNetDetectCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void reportNetStatus(String status) {
    sessionJNI.IHiCoreNetDetectCallback_reportNetStatus(swigCPtr, this, status);
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Release and take flip the flag here and on the native side together, so a later delete frees
   * the object only when this side owns it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    sessionJNI.IHiCoreNetDetectCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    sessionJNI.IHiCoreNetDetectCallback_change_ownership(this, swigCPtr, true);
  }
}
