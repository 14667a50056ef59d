/*
 * Java handle on a native record with five fields: four strings and one long. Every getter and
 * setter passes swigCPtr to a matching sessionJNI function, so values are read and written on the
 * native side and none are held in Java fields.
 */
package com.baidu.hi.hicore;

public class KickoutNotify_T {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * With cMemoryOwn false the wrapper only views the record, so delete() zeroes the pointer
   * without freeing anything. LoginResult_T.getKickoutnotify builds its wrappers this way.
   */
  protected KickoutNotify_T(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(KickoutNotify_T obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * swigCMemOwn is cleared and swigCPtr is set to 0 before returning. A later call from code or
   * from finalize therefore reaches no native delete, and every accessor then passes 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        sessionJNI.delete_KickoutNotify_T(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setClear_acc(String value) {
    sessionJNI.KickoutNotify_T_clear_acc_set(swigCPtr, this, value);
  }

  public String getClear_acc() {
    return sessionJNI.KickoutNotify_T_clear_acc_get(swigCPtr, this);
  }

  public void setFrom_plat(String value) {
    sessionJNI.KickoutNotify_T_from_plat_set(swigCPtr, this, value);
  }

  public String getFrom_plat() {
    return sessionJNI.KickoutNotify_T_from_plat_get(swigCPtr, this);
  }

  public void setLogid(long value) {
    sessionJNI.KickoutNotify_T_logid_set(swigCPtr, this, value);
  }

  public long getLogid() {
    return sessionJNI.KickoutNotify_T_logid_get(swigCPtr, this);
  }

  public void setMethod(String value) {
    sessionJNI.KickoutNotify_T_method_set(swigCPtr, this, value);
  }

  public String getMethod() {
    return sessionJNI.KickoutNotify_T_method_get(swigCPtr, this);
  }

  public void setReason(String value) {
    sessionJNI.KickoutNotify_T_reason_set(swigCPtr, this, value);
  }

  public String getReason() {
    return sessionJNI.KickoutNotify_T_reason_get(swigCPtr, this);
  }

  /**
   * Allocates a new native record and takes ownership, so delete() or finalization frees it.
   */
  public KickoutNotify_T() {
    this(sessionJNI.new_KickoutNotify_T(), true);
  }

}
