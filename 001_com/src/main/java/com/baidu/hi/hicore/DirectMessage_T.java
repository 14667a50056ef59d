/*
 * Holds a native message as a raw address in swigCPtr, with swigCMemOwn recording whether this
 * object must free it. Length and buffer are read and written through native getters and setters.
 */
package com.baidu.hi.hicore;

/**
 * Wraps a native message buffer sent through the session: the bytes and their length.
 */
public class DirectMessage_T {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DirectMessage_T(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null object maps to address 0.
   */
  protected static long getCPtr(DirectMessage_T obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The method is synchronized, and both the flag and the pointer are cleared, so a second call,
   * or finalize after an explicit delete, frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_DirectMessage_T(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getUlen() {
    return sessionJNI.DirectMessage_T_ulen_get(swigCPtr, this);
  }

  public void setUlen(long value) {
    sessionJNI.DirectMessage_T_ulen_set(swigCPtr, this, value);
  }

  public byte[] getBuf() {
    return sessionJNI.DirectMessage_T_buf_get(swigCPtr, this);
  }

  public void setBuf(byte[] value) {
    sessionJNI.DirectMessage_T_buf_set(swigCPtr, this, value);
  }

  /**
   * A message created here owns its native object.
   */
  public DirectMessage_T() {
    this(sessionJNI.new_DirectMessage_T(), true);
  }
}
