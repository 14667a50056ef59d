/*
 * Wraps the native environment under the same ownership scheme as the message type. The
 * environment is created owning its native object. Sessions come out of createSession and go back
 * through destroySession. Log output is set up through a callback, a level, and a log file opened
 * with or without a size argument.
 */
package com.baidu.hi.hicore;

/**
 * The native core's environment: it is initialised once, owns the log settings and creates and
 * destroys sessions.
 */
public class HiCoreEnv {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected HiCoreEnv(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(HiCoreEnv obj) {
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
        // Only an owning wrapper frees the native object. A non-owning one just forgets the
        // address.
        sessionJNI.delete_HiCoreEnv(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public HiCoreEnv() {
    this(sessionJNI.new_HiCoreEnv(), true);
  }

  public boolean initEnv(String config) {
    return sessionJNI.HiCoreEnv_initEnv(swigCPtr, this, config);
  }

  public boolean deinitEnv() {
    return sessionJNI.HiCoreEnv_deinitEnv(swigCPtr, this);
  }

  /**
   * Returns null when the core made no session; the env keeps ownership of the native session.
   */
  public HiCoreSession createSession(String config) {
    long cPtr = sessionJNI.HiCoreEnv_createSession(swigCPtr, this, config);
    // The wrapper is created with ownership false, so deleting or finalizing the Java session
    // never frees the native one. Release goes through destroySession.
    return (cPtr == 0) ? null : new HiCoreSession(cPtr, false);
  }

  public void destroySession(HiCoreSession session) {
    // A null session is passed to the native side as address 0.
    sessionJNI.HiCoreEnv_destroySession(swigCPtr, this, HiCoreSession.getCPtr(session), session);
  }

  public void set_log_callback(ILogCallback callback) {
    // The callback is passed both as a native address and as the Java object. A null callback
    // becomes address 0.
    sessionJNI.HiCoreEnv_set_log_callback(swigCPtr, this, ILogCallback.getCPtr(callback), callback);
  }

  public void enableLog(int level) {
    sessionJNI.HiCoreEnv_enableLog(swigCPtr, this, level);
  }

  /**
   * The overloads reach separate native entry points, one with a size argument and one without.
   */
  public boolean openLogFile(String path, int size) {
    return sessionJNI.HiCoreEnv_openLogFile__SWIG_0(swigCPtr, this, path, size);
  }

  public boolean openLogFile(String path) {
    return sessionJNI.HiCoreEnv_openLogFile__SWIG_1(swigCPtr, this, path);
  }

  public void closeLogFile() {
    sessionJNI.HiCoreEnv_closeLogFile(swigCPtr, this);
  }

  public void changeLogLevel(int level) {
    sessionJNI.HiCoreEnv_changeLogLevel(swigCPtr, this, level);
  }
}
