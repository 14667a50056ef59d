/*
 * Holds a native pointer and an ownership flag. delete frees the native object once, only if
 * owned, and zeroes the pointer so later delete or finalize calls do nothing.
 */
package com.baidu.hi.hicore;

/**
 * Base of the native core's callback wrappers. It holds the native pointer and whether this side
 * owns it; subclasses pass their upcast pointer here.
 */
public class IHiCoreCallback {
  private long swigCPtr;
  /**
   * Protected so subclasses can clear it before their own delete reaches this one.
   */
  protected boolean swigCMemOwn;

  protected IHiCoreCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(IHiCoreCallback obj) {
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
        sessionJNI.delete_IHiCoreCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IHiCoreCallback() {
    this(sessionJNI.new_IHiCoreCallback(), true);
  }
}
