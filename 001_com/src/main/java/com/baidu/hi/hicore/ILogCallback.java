/*
 * Wraps a native log callback. Each of d, w, e and i forwards its byte buffer and length to
 * sessionJNI. With the public constructor the object is also linked back to the native side, and
 * delete frees the native object only while this side owns it.
 */
package com.baidu.hi.hicore;

/**
 * Java side of the native log callback: one method per level, each given the raw log bytes and
 * their length.
 */
public class ILogCallback {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ILogCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ILogCallback obj) {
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
        sessionJNI.delete_ILogCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ILogCallback() {
    this(sessionJNI.new_ILogCallback(), true);
    // Linking comes after this(...), once swigCPtr and the ownership flag are set.
    sessionJNI.ILogCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void d(byte[] buf, int len) {
    sessionJNI.ILogCallback_d(swigCPtr, this, buf, len);
  }

  public void w(byte[] buf, int len) {
    sessionJNI.ILogCallback_w(swigCPtr, this, buf, len);
  }

  public void e(byte[] buf, int len) {
    sessionJNI.ILogCallback_e(swigCPtr, this, buf, len);
  }

  public void i(byte[] buf, int len) {
    sessionJNI.ILogCallback_i(swigCPtr, this, buf, len);
  }

  /**
   * Ownership is dropped before delete, so only the Java pointer is zeroed and the native object
   * is not freed from here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    sessionJNI.ILogCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    sessionJNI.ILogCallback_change_ownership(this, swigCPtr, true);
  }
}
